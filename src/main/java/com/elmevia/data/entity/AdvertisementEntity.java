package com.elmevia.data.entity;

/**
 * The splash advertisement: its picture url, empty when there is none.
 */
public class AdvertisementEntity {
    private String picpath;

    public String getPicpath() {
        return picpath;
    }
}
