package com.elmevia.data.entity;

/**
 * The result of a request: code 1 means success, msg is the server's text.
 */
public class ResponseEntity {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
