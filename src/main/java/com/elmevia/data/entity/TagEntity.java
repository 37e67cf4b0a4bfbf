package com.elmevia.data.entity;

/**
 * A tag; its value is a picture url.
 */
public class TagEntity {
    private String value;

    public String getValue() {
        return value;
    }
}
