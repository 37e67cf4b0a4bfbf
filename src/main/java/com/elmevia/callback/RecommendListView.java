/*
 * Data view for recommendation lists that also shows tags, a first page of rings, following rings,
 * an empty state, and warning or error messages.
 */
package com.elmevia.callback;

import com.elmevia.data.entity.RecommendEntity;
import com.elmevia.data.entity.RingEntity;

import java.util.List;

public interface RecommendListView extends DataView<List<RecommendEntity>> {

    void showTags(List<String> tags);

    void showRingsPage(List<RingEntity> ringsPage);

    void hideLoading();

    void showNextRings(List<RingEntity> ringsMore);

    void showEmpty();

    void showWarningMessage(String warningTips);

    void showErrorMessage(String errorTips);
}
