/*
 * Fetches one page of activity entries from the repository singleton for a classification type,
 * page index and page size, and returns the repository's observable unchanged. ActivityParams
 * carries the three values, and its private constructor leaves create as the only way to build
 * one.
 */
package com.elmevia.request;

import com.elmevia.data.entity.ActivityEntity;
import com.elmevia.data.entity.DataEntity;
import com.elmevia.data.repository.DataRepository;
import io.reactivex.Observable;

public class ActivityListTask extends BaseTask<DataEntity<ActivityEntity>, ActivityListTask.ActivityParams> {
    @Override
    Observable<DataEntity<ActivityEntity>> buildObservable(ActivityParams params) {
        // The three ints are forwarded in the order classifyType, pageIndex, pageSize, with no
        // range checks here.
        return DataRepository.getInstance().getActivityList(params.classifyType, params.pageIndex, params.pageSize);
    }

    public static class ActivityParams {
        int classifyType;
        int pageIndex;
        int pageSize;

        private ActivityParams(int classifyType, int pageIndex, int pageSize) {
            this.classifyType = classifyType;
            this.pageIndex = pageIndex;
            this.pageSize = pageSize;
        }

        public static ActivityParams create(int classifyType, int pageIndex, int pageSize) {
            return new ActivityParams(classifyType, pageIndex, pageSize);
        }
    }
}
