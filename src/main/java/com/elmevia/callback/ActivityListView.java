/*
 * Data view for lists of ActivityEntity, with separate success and error callbacks for loading and
 * for refreshing.
 */
package com.elmevia.callback;

import com.elmevia.data.entity.ActivityEntity;

import java.util.List;

public interface ActivityListView extends DataView<List<ActivityEntity>>{

    void onLoadSuccess(List<ActivityEntity> activityPage);

    void onLoadError(String errorTips);

    void onRefreshSuccess(List<ActivityEntity> activityPage);

    void onRefreshError(String errorTips);
}
