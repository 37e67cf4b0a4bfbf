package com.elmevia.data.entity;

import java.util.List;

/**
 * A page of a list reply: the items, how many of them this page holds and how many there are in all.
 */
public class DataEntity<T> {
    private List<T> list;
    private int list_count;
    private int total_count;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public int getList_count() {
        return list_count;
    }

    public void setList_count(int list_count) {
        this.list_count = list_count;
    }

    public void setTotal_count(int total_count) {
        this.total_count = total_count;
    }
}
