package com.elmevia.data.entity;

/**
 * A message of the user's message list.
 */
public class MsgEntity {
    private String title;
    private String content;
    private String datetime;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDatetime() {
        return datetime;
    }
}
