/*
 * Mutable holder pairing a title string with an integer count; these stay null and zero until set.
 */
package com.elmevia.bean;

public class CountTitleBean {

    private String title;
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
