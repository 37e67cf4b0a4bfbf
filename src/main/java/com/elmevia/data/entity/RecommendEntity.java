package com.elmevia.data.entity;

/**
 * A recommended search word.
 */
public class RecommendEntity {
    private String name;

    public String getName() {
        return name;
    }
}
