package com.elmevia.data.entity;

/**
 * A page of rings with the list's own header: its name, text, picture, share link and picture, and
 * whether the user likes it (a decimal string, "0" = not liked).
 */
public class RingListDataEntity extends DataEntity<RingEntity> {
    private String list_name;
    private String list_content;
    private String list_pic;
    private String list_url;
    private String list_urlpic;
    private String list_islike;

    public String getList_name() {
        return list_name;
    }

    public String getList_content() {
        return list_content;
    }

    public String getList_pic() {
        return list_pic;
    }

    public String getList_url() {
        return list_url;
    }

    public String getList_urlpic() {
        return list_urlpic;
    }

    public String getList_islike() {
        return list_islike;
    }
}
