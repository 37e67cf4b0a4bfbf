/*
 * Wraps one FormatEntity in data, which stays null until setData is called.
 */
package com.elmevia.data.entity;

public class UpEntity {

    private FormatEntity data;
    public FormatEntity getData() {
        return data;
    }

    public void setData(FormatEntity data) {
        this.data = data;
    }
}
