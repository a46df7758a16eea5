/*
 * Unchecked app exception for failed network requests, built from a message or wrapping a cause.
 */
package app.core;

public final class NetworkRequestException extends AppRuntimeException {
    public NetworkRequestException(String msg) {
        super(msg);
    }

    public NetworkRequestException(Exception e) {
        super(e);
    }
}
