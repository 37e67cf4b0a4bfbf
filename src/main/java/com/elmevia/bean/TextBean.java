/*
 * Holds a single text string. CrbtAdapter posts one carrying the ring name on RxBus after a
 * successful default-ring setting.
 */
package com.elmevia.bean;

public class TextBean {
    private String text;
    public TextBean(){

    }
    public TextBean(String s){
        text =s;
    }
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
