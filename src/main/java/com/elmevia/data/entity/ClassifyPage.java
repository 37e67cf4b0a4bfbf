/*
 * Holds the two lists the classify page shows, its parts and its tag parts, both as PartEntity.
 * The setters fill them, and the getters return those same lists, which are null until set.
 */
package com.elmevia.data.entity;

import java.util.List;

/**
 * The classify page: its parts and its tag parts.
 */
public class ClassifyPage {
    private List<PartEntity> partEntities;
    private List<PartEntity> tagEntities;

    public List<PartEntity> getPartEntities() {
        return partEntities;
    }

    public void setPartEntities(List<PartEntity> partEntities) {
        this.partEntities = partEntities;
    }

    public List<PartEntity> getTagEntities() {
        return tagEntities;
    }

    public void setTagEntities(List<PartEntity> tagEntities) {
        this.tagEntities = tagEntities;
    }
}
