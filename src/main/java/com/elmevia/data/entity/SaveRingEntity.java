/*
 * Mutable holder for one saved ring entry: a name, several URLs and ids, a time and type as text,
 * a selection flag and a play marker. It can be built empty and filled by setters, or filled in
 * one step by the ten-argument constructor; neither path checks or converts any value.
 */
package com.elmevia.data.entity;

public class SaveRingEntity {
    private String name;
    private String url;
    private String time;
    private String type;
    /**
     * Boxed Boolean, so it can be null; it is exposed as getSelect/setSelect, and unboxing
     * getSelect() into a boolean when it was never set throws NullPointerException.
     */
    private Boolean isSelect;
    private String diyringid;
    private String uploadurl;
    private String shareUrl;
    private String sharediyringid;
    private String url_mp3;//mp3地址


    /**
     * Held as a String rather than a boolean, and the ten-argument constructor does not take it,
     * so it stays null until setIsPlay is called.
     */
    private String isPlay;

    public String getIsPlay() {
        return isPlay;
    }

    public void setIsPlay(String isPlay) {
        this.isPlay = isPlay;
    }

    public String getUrl_mp3() {
        return url_mp3;
    }

    public void setUrl_mp3(String url_mp3) {
        this.url_mp3 = url_mp3;
    }

    public String getSharediyringid() {
        return sharediyringid;
    }

    public void setSharediyringid(String sharediyringid) {
        this.sharediyringid = sharediyringid;
    }
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Boolean getSelect() {
        return isSelect;
    }

    public void setSelect(Boolean select) {
        isSelect = select;
    }

    public String getDiyringid() {
        return diyringid;
    }

    public void setDiyringid(String diyringid) {
        this.diyringid = diyringid;
    }

    public String getUploadurl() {
        return uploadurl;
    }

    public void setUploadurl(String uploadurl) {
        this.uploadurl = uploadurl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * Leaves every field null, including isSelect.
     */
    public SaveRingEntity() {

    }

    /**
     * Stores each argument as given; since most parameters are Strings, swapping two positional
     * arguments still compiles and silently puts values in the wrong fields.
     */
    public SaveRingEntity(String name, String url, String time, String type, Boolean isSelect, String diyringid, String uploadurl, String shareUrl, String sharediyringid,String url_mp3) {
        this.name = name;
        this.url = url;
        this.time = time;
        this.type = type;
        this.isSelect = isSelect;
        this.diyringid = diyringid;
        this.uploadurl = uploadurl;
        this.shareUrl = shareUrl;
        this.sharediyringid = sharediyringid;
        this.url_mp3=url_mp3;
    }
}
