package com.elmevia.error;

public class ResponseException extends Exception{
    private String responseMsg;
    private int responseCode;

    /**
     * The base message stays null here, so getMessage starts with "null".
     */
    public ResponseException(String responseMsg, int responseCode) {
        this.responseMsg=responseMsg;
        this.responseCode=responseCode;
    }

    public ResponseException() {
        super();
    }

    @Override
    public String getMessage() {
        // The bracket opened here is never closed in the returned text.
        return super.getMessage()+"[ResponseMsg:"+responseMsg+",responseCode:"+responseCode;
    }
}
