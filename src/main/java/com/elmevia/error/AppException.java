/*
 * Checked exception for app failures; each constructor passes its arguments straight to Exception,
 * and getMessage returns the superclass message unchanged.
 */
package com.elmevia.error;

/**
 * App异常
 */
public class AppException extends Exception {

    public AppException() {
        super();
    }

    public AppException(Throwable cause) {
        super(cause);
    }

    public AppException(String detailMessage) {
        super(detailMessage);
    }

    public AppException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }
}
