/*
 * Fetches a page of parts from the repository with the five PartParams values. For
 * TYPE_PART_WITH_RINGS the map step goes through every part in the page and attaches a few rings
 * fetched by part id before the page moves on. Every other type passes the repository observable
 * through untouched. ClassifyPageTask also uses the CATEGORY_ and TYPE_RECOMMEND constants as
 * getPartList arguments.
 */
package com.elmevia.request;

import com.elmevia.data.entity.DataEntity;
import com.elmevia.data.entity.PartEntity;
import com.elmevia.data.entity.RingEntity;
import com.elmevia.data.repository.DataRepository;
import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;

public class PartListTask extends BaseTask<DataEntity<PartEntity>, PartListTask.PartParams> {

    /**
     * Type values for PartParams.type. Only TYPE_PART_WITH_RINGS changes behaviour in
     * buildObservable.
     */
    public static final int TYPE_RECOMMEND = 1;
    public static final int TYPE_PART_WITH_RINGS = 2;
    public static final int TYPE_SUB = 3;

    public static final int CATEGORY_RING = 5;
    public static final int CATEGORY_TAG = 11;

    @Override
    Observable<DataEntity<PartEntity>> buildObservable(PartParams params) {

        // Only this branch adds the per-part ring requests, so the cost grows with the number of
        // parts in the page.
        if (params.type == TYPE_PART_WITH_RINGS) {
            return DataRepository.getInstance().getPartList(params.type, params.categoryId, params.pageIndex, params.pageSize, params.sort)
                    .map(new Function<DataEntity<PartEntity>, DataEntity<PartEntity>>() {
                        @Override
                        public DataEntity<PartEntity> apply(DataEntity<PartEntity> entity) throws Exception {
                            // Each ring fetch runs to its end as it is subscribed, on this thread
                            // (the repository's requests are synchronous), so the rings are set
                            // before the page is emitted. Errors from ring fetches are ignored.
                            for (final PartEntity part : entity.getList()) {
                                // For each part this requests rings by its pid with the arguments
                                // 0 and 3, and the rings are written into the part in onNext. The
                                // observer is not passed to addDisposable, so disposing the task
                                // does not dispose these inner subscriptions.
                                DataRepository.getInstance().getRingsByPartId(part.getPid(), 0, 3).subscribe(new DisposableObserver<DataEntity<RingEntity>>() {
                                    @Override
                                    public void onNext(DataEntity<RingEntity> ringPage) {
                                        setRings(ringPage);
                                    }

                                    public void setRings(DataEntity<RingEntity> ringPage) {
                                        part.setRingEntities(ringPage.getList());
                                    }

                                    @Override
                                    public void onComplete() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                    }
                                });
                            }
                            // The same DataEntity is returned, because its parts were changed in
                            // place rather than copied.
                            return entity;
                        }


                    });
        }

        // Every type except TYPE_PART_WITH_RINGS reaches this line and gets the repository page
        // unchanged.
        return DataRepository.getInstance().getPartList(params.type, params.categoryId, params.pageIndex, params.pageSize, params.sort);
    }

    /**
     * Holds the values in the order the repository call takes them: type, categoryId, pageIndex,
     * pageSize and sort. The private constructor leaves create as the only way to build one.
     */
    public static class PartParams {
        int type;
        int categoryId;
        int pageIndex;
        int pageSize;
        int sort;

        private PartParams(int type, int categoryId, int pageIndex, int pageSize, int sort) {
            this.type = type;
            this.categoryId = categoryId;
            this.pageIndex = pageIndex;
            this.pageSize = pageSize;
            this.sort = sort;
        }

        public static PartParams create(int type, int categoryId, int pageIndex, int pageSize, int sort) {
            return new PartParams(type, categoryId, pageIndex, pageSize, sort);
        }
    }
}
