package com.elmevia.data.entity;

/**
 * An activity entry with its picture.
 */
public class ActivityEntity {
    private String name;
    private String logopath;

    public String getName() {
        return name;
    }

    public String getLogopath() {
        return logopath;
    }
}
