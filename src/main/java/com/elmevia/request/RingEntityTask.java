/*
 * Searches rings by keyword and page index through the repository and returns the result page as
 * it is. RingEntityParams can be built with its public constructor or with create, which does the
 * same thing.
 */
package com.elmevia.request;

import com.elmevia.data.entity.DataEntity;
import com.elmevia.data.entity.RingEntity;
import com.elmevia.data.repository.DataRepository;
import io.reactivex.Observable;

public class RingEntityTask extends BaseTask<DataEntity<RingEntity>, RingEntityTask.RingEntityParams> {

    @Override
    Observable<DataEntity<RingEntity>> buildObservable(RingEntityParams params) {
        return DataRepository.getInstance().searchRings(params.keyword, params.pageIndex);
    }

    public static class RingEntityParams {
        String keyword;
        int pageIndex;

        public RingEntityParams(String keyword, int pageIndex) {
            this.keyword = keyword;
            this.pageIndex = pageIndex;
        }

        public static RingEntityParams create(String keyword, int pageIndex) {
            return new RingEntityParams(keyword, pageIndex);
        }
    }
}
