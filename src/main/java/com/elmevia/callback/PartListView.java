/*
 * Paged view over PartEntity lists that adds no methods to PagedView.
 */
package com.elmevia.callback;

import com.elmevia.data.entity.PartEntity;

import java.util.List;

public interface PartListView extends PagedView<List<PartEntity>>{
}
