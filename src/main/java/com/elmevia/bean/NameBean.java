/*
 * Mutable holder for a single name string, which is null until set.
 */
package com.elmevia.bean;

public class NameBean {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
