/*
 * Container view that receives a list of parts and then further parts.
 */
package com.elmevia.callback;

import com.elmevia.data.entity.PartEntity;

import java.util.List;

public interface PartView extends ContainerView {
    void showParts(List<PartEntity> parts);

    void showMoreParts(List<PartEntity> more);
}
