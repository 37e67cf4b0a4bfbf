/*
 * Wraps one exception as ErrorInfo; when the exception is null, getMessage returns "UNKNOWN_ERROR"
 * instead of failing.
 */
package com.elmevia.error;

/**
 * 默认的错误的信息
 */
public class DefaultErrorInfo implements ErrorInfo {

    private Exception exception;

    public DefaultErrorInfo(Exception exception) {
        this.exception = exception;
    }

    @Override
    public Exception getException() {
        return exception;
    }

    @Override
    public String getMessage() {
        return exception == null ? "UNKNOWN_ERROR" : exception.getMessage();
    }
}
