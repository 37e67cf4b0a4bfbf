package com.elmevia.data.entity;

/**
 * The file url of a ring.
 */
public class FileUrlEntity {
    private String url;

    public String getUrl() {
        return url;
    }
}
