/*
 * Mutable holder for one integer level, zero until set; its field is package-visible.
 */
package com.elmevia.bean;

public class LevelBean {

    int level;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
