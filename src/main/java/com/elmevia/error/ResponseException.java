/*
 * Carries a response message and code, and getMessage formats both: ("fail", 500) gives
 * "[ResponseMsg:fail,responseCode:500]", while the no-argument constructor leaves them at null and
 * 0.
 */
package com.elmevia.error;

public class ResponseException extends Exception{
    private String responseMsg;
    private int responseCode;

    public ResponseException(String responseMsg, int responseCode) {
        this.responseMsg=responseMsg;
        this.responseCode=responseCode;
    }

    public ResponseException() {
        super();
    }

    @Override
    public String getMessage() {
        return "[ResponseMsg:"+responseMsg+",responseCode:"+responseCode+"]";
    }
}
