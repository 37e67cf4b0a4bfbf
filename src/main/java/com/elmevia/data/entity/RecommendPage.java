package com.elmevia.data.entity;

import java.util.List;

/**
 * The recommend page: the parts of a category.
 */
public class RecommendPage {
    private List<PartEntity> classInfos;

    public List<PartEntity> getClassInfos() {
        return classInfos;
    }

    public void setClassInfos(List<PartEntity> classInfos) {
        this.classInfos = classInfos;
    }
}
