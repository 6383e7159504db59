// Stand-in for Cronet's QuicException: a QUIC failure (never raised here, as the stand-in speaks no QUIC).
package org.chromium.net;

public abstract class QuicException extends NetworkException {
    protected QuicException(String message, Throwable cause, int errorCode, int internalErrorCode) {
        super(message, cause, errorCode, internalErrorCode);
    }

    public abstract int getQuicDetailedErrorCode();
}
