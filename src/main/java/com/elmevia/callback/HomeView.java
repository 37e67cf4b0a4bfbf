/*
 * Callbacks for the home screen, in which each section reports either its data or its own error
 * text. Ring lists arrive three ways: as a first list, as a refreshed list and as further items,
 * each both as a RingListDataEntity and as a plain list of RingEntity.
 */
package com.elmevia.callback;

import com.elmevia.data.entity.ConstellationContentDataEntity;
import com.elmevia.data.entity.DayRecommendDataEntity;
import com.elmevia.data.entity.RingEntity;
import com.elmevia.data.entity.RingListDataEntity;

import java.util.List;

public interface HomeView extends ContainerView{

    void showBannerError(String errorTips);

    void showRingList(RingListDataEntity ringListDataEntity);

    void showRings(List<RingEntity> rings);

    void showRefreshedRingList(RingListDataEntity ringListDataEntity);

    void showRefreshedRings(List<RingEntity> rings);

    void showMoreRingList(RingListDataEntity ringListDataEntity);

    void showMoreRings(List<RingEntity> rings);

    /**
     * Day recommendation and constellation content have success callbacks only; there is no
     * matching error method for them here.
     */
    void showDayRecommend(DayRecommendDataEntity dayRecommendDataEntity);

    void showConstellation(ConstellationContentDataEntity constellationContentDataEntity);

    void showRankList(RingListDataEntity ringListDataEntity);

    void showRankError(String errorTips);

    void showNewList(RingListDataEntity ringListDataEntity);

    void showNewError(String errorTips);

    void showTopError(String errorTips);

    void showHotError(String errorTips);

    void showFreeError(String errorTips);

    void showVipError(String errorTips);

    void showSearchError(String errorTips);

    void showCategoryError(String errorTips);
}
