/*
 * Mutable pair of an integer order and a string label, zero and null until set.
 */
package com.elmevia.bean;

public class OrderTitleBean {

    private int order;
    private String label;

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

}
