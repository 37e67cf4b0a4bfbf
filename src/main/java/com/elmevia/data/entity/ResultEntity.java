package com.elmevia.data.entity;

/**
 * The result of setting a ring-back tone: res 1 means submitted; 1003, 1004, 1006, 1007 and 1008
 * are refusals with their own messages.
 */
public class ResultEntity {
    private int res;

    public int getRes() {
        return res;
    }

    public void setRes(int res) {
        this.res = res;
    }
}
