/*
 * Holds an integer index together with a Boolean flag. Because the flag is a boxed object it can
 * be null, unlike the primitive index, so callers unboxing it must expect null.
 */
package com.elmevia.bean;

public class IndexFlagBean {

    private int index;
    private Boolean enabled;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public IndexFlagBean(int index, Boolean enabled) {
        this.index = index;
        this.enabled = enabled;
    }
}
