package com.elmevia.data.entity;

/**
 * The stored splash logo: its text and picture path.
 */
public class LogoEntity {
    private String content;
    private String picPath;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicpath(String picPath) {
        this.picPath = picPath;
    }
}
