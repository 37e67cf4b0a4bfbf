/*
 * Picks the ring-back path by phone type twice, once in execute for the threading and once in
 * buildObservable for the source, so both checks must keep the same rule. Type 2 calls the
 * operator page and turns its answer into a ResultEntity that carries only the code. All other
 * numbers go through BaseTask's execute to the server, with setType.
 */
package com.elmevia.request;

import com.elmevia.data.api.WebJsAPI;
import com.elmevia.data.entity.MobBizOperateResultEntity;
import com.elmevia.data.entity.ResultEntity;
import com.elmevia.data.repository.DataRepository;
import com.elmevia.util.PhoneUtils;
import com.elmevia.util.RxHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

/**
 * Sets a ring as the user's ring-back tone. Numbers of phone type 2 go through the operator page
 * (its code becomes res), the others through the server.
 */
public class SetCrbtRequest extends BaseTask<ResultEntity, SetCrbtRequest.SetCrbtParams> {

    /**
     * The operator page is called on the calling thread, as the other tasks that use it do.
     */
    @Override
    public void execute(DisposableObserver<ResultEntity> observer, SetCrbtParams params) {
        // This branch bypasses super.execute, so the observer is checked here as BaseTask does,
        // and the subscription is still added so that cancel disposes it.
        if (PhoneUtils.getInstance().getPhoneType(params.phone) == 2) {
            RxHelper.checkNotNull(observer);
            addDisposable(buildObservable(params).observeOn(AndroidSchedulers.mainThread()).subscribeWith(observer));
        } else {
            super.execute(observer, params);
        }
    }

    @Override
    Observable<ResultEntity> buildObservable(final SetCrbtParams params) {
        if (PhoneUtils.getInstance().getPhoneType(params.phone) == 2) {
            return Observable.create(new ObservableOnSubscribe<ResultEntity>() {
                @Override
                public void subscribe(final ObservableEmitter<ResultEntity> emitter) throws Exception {
                    WebJsAPI.getInstance(null).setRing(params.phone, params.ringId, new WebJsAPI.ResultCallback() {
                        @Override
                        public void onResult(MobBizOperateResultEntity entity) {
                            emitter.onNext(toResult(entity));
                            emitter.onComplete();
                        }
                    });
                }
            });
        }
        // Only the server path uses setType; the operator page gets just the number and the ring
        // id.
        return DataRepository.getInstance().setUserCrbt(params.phone, params.ringId, params.setType);
    }

    /**
     * Only the code is copied, so a code of -1 becomes res -1 and the page's message is dropped.
     */
    static ResultEntity toResult(MobBizOperateResultEntity entity) {
        ResultEntity result = new ResultEntity();
        result.setRes(entity.getCode());
        return result;
    }

    /**
     * Built only through create, since its constructor is private.
     */
    public static class SetCrbtParams {
        String phone;
        String ringId;
        int setType;

        private SetCrbtParams(String phone, String ringId, int setType) {
            this.phone = phone;
            this.ringId = ringId;
            this.setType = setType;
        }

        public static SetCrbtParams create(String phone, String ringId, int setType) {
            return new SetCrbtParams(phone, ringId, setType);
        }
    }
}
