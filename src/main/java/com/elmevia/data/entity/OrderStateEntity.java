package com.elmevia.data.entity;

/**
 * The user's order: orderendtime -1 is a monthly plan (VIP with orderstate 2 or 3), 0 is none, any
 * other value is the expiry in epoch ms.
 */
public class OrderStateEntity {
    private int orderstate;
    private long orderendtime;

    public int getOrderstate() {
        return orderstate;
    }

    public void setOrderstate(int orderstate) {
        this.orderstate = orderstate;
    }

    public long getOrderendtime() {
        return orderendtime;
    }

    public void setOrderendtime(long orderendtime) {
        this.orderendtime = orderendtime;
    }
}
