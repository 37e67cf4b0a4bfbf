package com.elmevia.data.entity;

/**
 * A banner of the home page.
 */
public class BannerEntity {
    private String name;
    private String picpath;
    private String lid;

    public String getName() {
        return name;
    }

    public String getPicpath() {
        return picpath;
    }

    /**
     * The subject list the banner opens.
     */
    public String getLid() {
        return lid;
    }
}
