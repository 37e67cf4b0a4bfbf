package com.elmevia.request;

import com.elmevia.data.api.WebJsAPI;
import com.elmevia.data.entity.MobBizOperateResultEntity;
import com.elmevia.data.entity.ResultEntity;
import com.elmevia.util.RxHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

/**
 * Makes a ring the default ring-back tone of the user (phone type 2) through the operator page;
 * its code becomes res.
 */
public class SetCrbtService extends BaseTask<ResultEntity, SetCrbtService.SetDefaultRingParams> {

    /**
     * The operator page is called on the calling thread, as the other tasks that use it do.
     */
    @Override
    public void execute(DisposableObserver<ResultEntity> observer, SetDefaultRingParams params) {
        RxHelper.checkNotNull(observer);
        addDisposable(buildObservable(params).observeOn(AndroidSchedulers.mainThread()).subscribeWith(observer));
    }

    @Override
    Observable<ResultEntity> buildObservable(final SetDefaultRingParams params) {
        return Observable.create(new ObservableOnSubscribe<ResultEntity>() {
            @Override
            public void subscribe(final ObservableEmitter<ResultEntity> emitter) throws Exception {
                WebJsAPI.getInstance(null).setDefRing(params.ringId, new WebJsAPI.ResultCallback() {
                    @Override
                    public void onResult(MobBizOperateResultEntity entity) {
                        emitter.onNext(SetCrbtRequest.toResult(entity));
                        emitter.onComplete();
                    }
                });
            }
        });
    }

    public static class SetDefaultRingParams {
        String ringId;

        private SetDefaultRingParams(String ringId) {
            this.ringId = ringId;
        }

        public static SetDefaultRingParams create(String ringId) {
            return new SetDefaultRingParams(ringId);
        }
    }
}
