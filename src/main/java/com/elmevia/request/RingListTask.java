/*
 * Loads a ring list in one of two ways, chosen by the params' mode. Mode 2 asks WebJsAPI for the
 * current user's rings and, where a ring has exactly one local database record whose play-URL file
 * exists, puts that local path in before emitting a single RingListDataEntity. Any other mode
 * returns the repository's paged ring list. For mode 2, execute adds no schedulers, so events
 * arrive on whatever thread runs the WebJsAPI callback. Other modes subscribe on a new thread and
 * are observed on the main thread.
 */
package com.elmevia.request;

import com.elmevia.data.api.WebJsAPI;
import com.elmevia.data.db.dao.RingEntityDao;
import com.elmevia.data.entity.MobBizOperateResultEntity;
import com.elmevia.data.entity.RingEntity;
import com.elmevia.data.entity.RingListDataEntity;
import com.elmevia.data.repository.DataRepository;
import com.elmevia.error.ServerException;
import com.elmevia.manager.DatabaseManager;
import com.elmevia.manager.UserStateManager;
import com.elmevia.util.RxHelper;
import com.elmevia.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class RingListTask extends BaseTask<RingListDataEntity, RingListTask.RingListParams> {

    @Override
    public void execute(DisposableObserver<RingListDataEntity> emitter, RingListParams p) {
        RxHelper.checkNotNull(emitter);
        if (p.mode == 2) {
            addDisposable(buildObservable(p).subscribeWith(emitter));
        } else {
            addDisposable(buildObservable(p).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(emitter));
        }

    }

    @Override
    Observable<RingListDataEntity> buildObservable(RingListParams params) {
        // Only create(int) can set mode 2, because every other create overload passes -1, so those
        // always take the repository path below.
        if (params.mode == 2) {
            return Observable.create(new ObservableOnSubscribe<RingListDataEntity>() {
                @Override
                public void subscribe(final ObservableEmitter<RingListDataEntity> emitter) throws Exception {
                    // The WebJsAPI comes from ToastUtil's context. If it is null, nothing is
                    // emitted and the observable never terminates.
                    final WebJsAPI webJsAPI = WebJsAPI.getInstance(ToastUtil.getContext());
                    if (webJsAPI != null) {
                        // The ring query is made for the mobile number of the user returned by
                        // UserStateManager.
                        webJsAPI.queryUserRingBase(UserStateManager.getInstance().getUser(true).getMobile(), new WebJsAPI.ResultCallback() {
                            @Override
                            public void onResult(MobBizOperateResultEntity result) {
                                // A callback after disposal is ignored. Only result code 1 is read
                                // further, and any other code becomes a ServerException with code
                                // -1 and the result's message.
                                if (!emitter.isDisposed()) {
                                    if (result.getCode() == 1) {
                                        MobBizOperateResultEntity.Data data = result.getData();
                                        // When the code is 1 but data is null, nothing is emitted
                                        // and the stream stays open.
                                        if (data != null) {
                                            RingListDataEntity entity = new RingListDataEntity();
                                            List<RingEntity> ringEntities = data.getRingEntities();
                                            List<RingEntity> retRingEntities = new ArrayList<>();
                                            // An empty or null ring list is reported as a
                                            // ServerException carrying the data's resMsg, not as
                                            // an empty page.
                                            if (ringEntities != null && ringEntities.size() > 0) {
                                                for (RingEntity ringEntity : ringEntities) {
                                                    // This runs one local database query per ring,
                                                    // matching on Springid, inside the WebJsAPI
                                                    // callback.
                                                    List<RingEntity> ringEntityList = DatabaseManager.getInstance().getDaoSession(true).getRingEntityDao()
                                                            .queryBuilder().where(RingEntityDao.Properties.Springid.eq(ringEntity.getSpringid())).list();
                                                    // Only an exact single match is used, so zero or
                                                    // several records leave the ring's play URL as
                                                    // WebJsAPI returned it.
                                                    if (ringEntityList != null && ringEntityList.size() == 1) {

                                                        //获取本地播放地址
                                                        String localUrl = ringEntityList.get(0).getPlayUrl();
                                                        // The stored play URL is treated as a file path, and
                                                        // a missing file also keeps the ring's own URL. For
                                                        // example, three rings where only one has a single
                                                        // record with an existing file give three rings with
                                                        // one play URL replaced.
                                                        File file = new File(localUrl);
                                                        if (file.exists()) {

                                                            ringEntity.setPlayUrl(localUrl);

                                                        }

                                                    }
                                                    // Every ring is added whether or not its URL
                                                    // changed, so the output keeps the input order and
                                                    // count.
                                                    retRingEntities.add(ringEntity);

                                                }
                                                entity.setList(retRingEntities);
                                                // Both counts are set to the full number of rings,
                                                // because this path returns everything in one
                                                // entity, so 5 rings give list_count 5 and
                                                // total_count 5.
                                                entity.setList_count(ringEntities.size());
                                                entity.setTotal_count(ringEntities.size());
                                                emitter.onNext(entity);
                                                emitter.onComplete();
                                            } else {
                                                emitter.onError(new ServerException(-1, data.getResMsg()));
                                            }
                                        }
                                    } else {
                                        emitter.onError(new ServerException(-1, result.getMessage()));
                                    }
                                }
                            }
                        });
                    }
                }
            });
        } else {
            // The repository path sends keyword, category, pageIndex, pageSize and sort, and mode
            // itself is not sent.
            return DataRepository.getInstance().getRingList(params.keyword, params.category, params.pageIndex, params.pageSize, params.sort);
        }

    }

    public static class RingListParams {
        String keyword;
        String category;
        int pageIndex;
        int pageSize;
        int sort;
        int mode;

        public RingListParams(String keyword, String category, int pageIndex, int pageSize, int sort, int mode) {
            this.keyword = keyword;
            this.category = category;
            this.pageIndex = pageIndex;
            this.pageSize = pageSize;
            this.sort = sort;
            this.mode = mode;
        }

        public static RingListParams create(String keyword, String category, int pageIndex, int pageSize, int sort) {
            return new RingListParams(keyword, category, pageIndex, pageSize, sort,-1);
        }

        public static RingListParams create(String keyword, String category, int pageIndex) {
            // Page size 20 and sort 0 are the defaults here, and the two-argument form below also
            // uses them with an empty category.
            return new RingListParams(keyword, category, pageIndex, 20, 0,-1);
        }

        public static RingListParams create(String keyword, int pageIndex) {
            return new RingListParams(keyword, "", pageIndex, 20, 0,-1);
        }

        public static RingListParams create(int mode) {
            // The mode-only form sets keyword "2", an empty category, page 0, page size -1 and
            // sort 0. For mode 2 none of these fields is read, because that path queries WebJsAPI
            // instead.
            return new RingListParams("2", "", 0, -1, 0, mode);
        }
    }
}
