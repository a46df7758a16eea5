/*
 * Unchecked exception that carries a message, a message with a ParseException as its cause, or any
 * exception as its cause.
 */
package app.core;

import java.text.ParseException;

public class AppRuntimeException extends RuntimeException {

    public AppRuntimeException(String detailMessage) {
        super(detailMessage);
    }

    public AppRuntimeException( String detailMessage,  ParseException throwable) {
        super(detailMessage, throwable);
    }

    public AppRuntimeException(Exception e) {
        super(e);

    }
}
