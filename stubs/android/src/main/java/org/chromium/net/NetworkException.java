// Stand-in for Cronet's NetworkException: a network failure with Cronet's error code.
package org.chromium.net;

/**
 * Concrete in this stub, with no immediatelyRetryable(); Cronet's NetworkException is abstract and
 * also declares immediatelyRetryable.
 */
public class NetworkException extends CronetException {
    public static final int ERROR_HOSTNAME_NOT_RESOLVED = 1;
    public static final int ERROR_INTERNET_DISCONNECTED = 2;
    public static final int ERROR_TIMED_OUT = 4;
    public static final int ERROR_CONNECTION_CLOSED = 5;
    public static final int ERROR_CONNECTION_TIMED_OUT = 6;
    public static final int ERROR_CONNECTION_REFUSED = 7;
    public static final int ERROR_CONNECTION_RESET = 8;
    public static final int ERROR_ADDRESS_UNREACHABLE = 9;
    public static final int ERROR_QUIC_PROTOCOL_FAILED = 10;
    public static final int ERROR_OTHER = 11;

    private final int mErrorCode;
    private final int mInternalErrorCode;

    protected NetworkException(String message, Throwable cause, int errorCode, int internalErrorCode) {
        super(message, cause);
        mErrorCode = errorCode;
        mInternalErrorCode = internalErrorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /** The network stack's own (negative) error number. */
    public int getCronetInternalErrorCode() {
        return mInternalErrorCode;
    }
}
