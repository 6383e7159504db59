// Stand-in for Cronet's CallbackException: a request failed because its callback threw.
package org.chromium.net;

public class CallbackException extends CronetException {
    protected CallbackException(String message, Throwable cause) {
        super(message, cause);
    }
}
