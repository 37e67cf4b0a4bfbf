/*
 * ServerException subtype built only from an int code and a message.
 */
package com.elmevia.error;

/**
 * 服务器异常
 */
public class WebJsException extends ServerException {


    public WebJsException(int code, String message) {
        super(code, message);
    }
}
