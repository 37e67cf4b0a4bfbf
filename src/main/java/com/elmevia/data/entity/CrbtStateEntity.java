package com.elmevia.data.entity;

/**
 * The user's ring-back tone business: iscrbt "1" means open.
 */
public class CrbtStateEntity {
    private String iscrbt;

    public String getIscrbt() {
        return iscrbt;
    }
}
