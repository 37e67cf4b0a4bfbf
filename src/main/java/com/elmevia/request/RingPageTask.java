/*
 * Fetches a page of rings for a keyword with an explicit page index and page size through the
 * repository's ring-page call, with no category or sort, unlike RingListTask. The private
 * constructor leaves create as the only way to build RingPageParams.
 */
package com.elmevia.request;

import com.elmevia.data.entity.RingListDataEntity;
import com.elmevia.data.repository.DataRepository;
import io.reactivex.Observable;

public class RingPageTask extends BaseTask<RingListDataEntity, RingPageTask.RingPageParams> {
    @Override
    Observable<RingListDataEntity> buildObservable(RingPageParams params) {
        return DataRepository.getInstance().getRingPage(params.keyword, params.pageIndex, params.pageSize);
    }

    public static class RingPageParams {
        String keyword;
        int pageIndex;
        int pageSize;

        private RingPageParams(String keyword, int pageIndex, int pageSize) {
            this.keyword = keyword;
            this.pageIndex = pageIndex;
            this.pageSize = pageSize;
        }

        public static RingPageParams create(String keyword, int pageIndex, int pageSize) {
            return new RingPageParams(keyword, pageIndex, pageSize);
        }
    }
}
