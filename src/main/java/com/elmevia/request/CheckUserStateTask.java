/*
 * Checks a user's order (VIP) state, crbt state or both, and stores each result in
 * UserStateManager in doOnNext before it reaches the observer. Both execute and buildObservable
 * branch on PhoneUtils' phone type. For phone type 2 the checks are callback calls on the supplied
 * WebJsAPI wrapped in Observable.create, and for other types they are DataRepository observables.
 * The params type picks one check or both, and TYPE_ALL still runs only the VIP check for phone
 * type 2. execute observes every branch on the Android main thread.
 */
package com.elmevia.request;

import android.text.TextUtils;

import com.elmevia.data.api.WebJsAPI;
import com.elmevia.data.entity.CrbtStateEntity;
import com.elmevia.data.entity.MobBizOperateResultEntity;
import com.elmevia.data.entity.OrderStateEntity;
import com.elmevia.data.repository.DataRepository;
import com.elmevia.error.WebJsException;
import com.elmevia.manager.UserStateManager;
import com.elmevia.util.Logger;
import com.elmevia.util.PhoneUtils;
import com.elmevia.util.RxHelper;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class CheckUserStateTask extends BaseTask<Object, CheckUserStateTask.CheckUserStateParams> {

    /**
     * Values for CheckUserStateParams.type. buildObservable treats any value other than 0 or 1 the
     * same as TYPE_ALL.
     */
    public static final int TYPE_VIP = 0;
    public static final int TYPE_CRBT = 1;
    public static final int TYPE_ALL = 2;

    @Override
    public void execute(DisposableObserver<Object> emitter, CheckUserStateParams p) {
        RxHelper.checkNotNull(emitter);
        String phone = p.mobile;
        // The method returns without subscribing, so the observer receives no events at all, when
        // webJsApi is null or mobile is null or empty. The webJsApi check applies even to phone
        // types that use only the repository.
        if (p.webJsApi == null || TextUtils.isEmpty(phone)) {
            return;
        }

        // For phone type 2 no subscribeOn is applied, so the WebJsAPI call starts on the caller's
        // thread. Other phone types subscribe on a new thread, which moves the repository request
        // off the caller's thread.
        if (PhoneUtils.getInstance().getPhoneType(phone) == 2) {
            addDisposable(buildObservable(p).observeOn(AndroidSchedulers.mainThread()).subscribeWith(emitter));

        } else {
            addDisposable(buildObservable(p).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(emitter));
        }

    }

    @Override
    Observable<Object> buildObservable(CheckUserStateParams params) {
        String phone = params.mobile;
        // TYPE_VIP and TYPE_CRBT each run a single check, and every other type value falls through
        // to the combined case below.
        if (params.type == TYPE_VIP) {
            return checkVip(params.webJsApi, phone);
        } else if (params.type == TYPE_CRBT) {
            return checkCrbtState(params.webJsApi, phone);
        } else {
            // For phone type 2 the combined case runs only the VIP check, so no crbt state is
            // fetched or stored.
            if (PhoneUtils.getInstance().getPhoneType(phone) == 2) {
                return checkVip(params.webJsApi, phone);
            } else {
                // merge passes each check's item on as it arrives, in no fixed order, and the
                // first error from either source ends the whole stream. Because one item is an
                // OrderStateEntity and the other a CrbtStateEntity, the observable is typed as
                // Object.
                return Observable.merge(checkVip(params.webJsApi, phone),
                        checkCrbtState(params.webJsApi, phone));
            }
        }

    }


    /**
     * Builds the crbt check. Phone type 2 bridges the WebJsAPI callback into an observable of one
     * item, and other types use the repository's crbt observable. Both paths write a
     * CrbtStateEntity into UserStateManager in doOnNext, so the state is already stored when
     * downstream sees the item.
     */
    private Observable checkCrbtState(WebJsAPI webJsApi, String phone) {
        Observable observable;
        if (PhoneUtils.getInstance().getPhoneType(phone) == 2) {
            observable = Observable
                    .create(new ObservableOnSubscribe<MobBizOperateResultEntity>() {
                        @Override
                        public void subscribe(ObservableEmitter<MobBizOperateResultEntity> emitter) throws Exception {
                            webJsApi.getCrbtState(phone, new WebJsAPI.ResultCallback() {
                                @Override
                                public void onResult(MobBizOperateResultEntity result) {
                                    // A result that arrives after disposal is dropped. Code -1
                                    // becomes a WebJsException with message WEBVIEW_LOADING, and
                                    // any other code is emitted once before completion.
                                    if (!emitter.isDisposed()) {
                                        if (result.getCode() == -1) {
                                            Logger.e("====>checkuserstate getCheckCRBTObservable WEBVIEW_LOADING");
                                            emitter.onError(new WebJsException(-1, "WEBVIEW_LOADING"));
                                        } else {
                                            emitter.onNext(result);
                                            emitter.onComplete();
                                        }
                                    }
                                }
                            });
                        }
                    }).doOnNext(new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            // The raw Consumer receives Object, so the item is cast back to the
                            // MobBizOperateResultEntity emitted by the create block.
                            onMobResult((MobBizOperateResultEntity) o);
                        }

                        public void onMobResult(MobBizOperateResultEntity result) throws Exception {
                            Logger.e("getCheckCRBTObservable doonnext mob ==" + result);
                            CrbtStateEntity crbtStateEntity = new CrbtStateEntity();

                            if (!UserStateManager.getInstance().isCrbtOpen()) {

                            } else {

                            }

                            // This replaces the crbt state held by UserStateManager with the
                            // entity constructed above, while the item passed downstream is still
                            // the MobBizOperateResultEntity.
                            UserStateManager.getInstance().setCrbtState(crbtStateEntity);

                        }
                    });

        } else {
            // On the repository path the CrbtStateEntity from the repository is stored as it is,
            // then passed downstream unchanged.
            observable = DataRepository.getInstance().getCrbtState(phone)
                    .doOnNext(new Consumer<CrbtStateEntity>() {
                        @Override
                        public void accept(CrbtStateEntity crbtStateEntity) throws Exception {
                            Logger.e("getCheckCRBTObservable doonnext==" + crbtStateEntity);

                            if (!UserStateManager.getInstance().isCrbtOpen()) {

                            } else {

                            }

                            UserStateManager.getInstance().setCrbtState(crbtStateEntity);

                        }
                    });
        }
        return observable;
    }

    /**
     * Builds the order-state check with the same shape as checkCrbtState. Phone type 2 calls
     * WebJsAPI.getOrderState and converts the result into an OrderStateEntity for
     * UserStateManager, and downstream still receives the MobBizOperateResultEntity. Other types
     * store the repository's OrderStateEntity directly.
     */
    private Observable checkVip(WebJsAPI webJsApi, String phone) {
        Observable observable;
        if (PhoneUtils.getInstance().getPhoneType(phone) == 2) {
            observable = Observable
                    .create(new ObservableOnSubscribe<MobBizOperateResultEntity>() {
                        @Override
                        public void subscribe(ObservableEmitter<MobBizOperateResultEntity> emitter) throws Exception {
                            webJsApi.getOrderState(phone, new WebJsAPI.ResultCallback() {
                                @Override
                                public void onResult(MobBizOperateResultEntity result) {

                                    if (!emitter.isDisposed()) {
                                        if (result.getCode() == -1) {
                                            Logger.e("====>checkuserstate getCheckVIPObservable WEBVIEW_LOADING");
                                            emitter.onError(new WebJsException(-1, "WEBVIEW_LOADING"));
                                        } else {
                                            emitter.onNext(result);
                                            emitter.onComplete();
                                        }

                                    }
                                }
                            });
                        }
                    })
                    .doOnNext(new Consumer() {
                        @Override
                        public void accept(Object mobBizOperateResultEntity) throws Exception {
                            onMobResult((MobBizOperateResultEntity) mobBizOperateResultEntity);
                        }

                        public void onMobResult(MobBizOperateResultEntity orderStateEntity) throws Exception {
                            Logger.e("getCheckVIPObservable doonnext mob ==" + orderStateEntity);
                            OrderStateEntity mobOrderStateEntity = new OrderStateEntity();
                            // Result code 1 stores orderstate 3 with end time -1, and any other
                            // code stores orderstate 4 with end time 0. Code -1 never reaches this
                            // point because it was turned into an error above. For example, a
                            // result with code 0 stores orderstate 4 and end time 0.
                            if (orderStateEntity.getCode() == 1) {

                                mobOrderStateEntity.setOrderendtime(-1);
                                mobOrderStateEntity.setOrderstate(3);
                            } else {

                                mobOrderStateEntity.setOrderendtime(0);
                                mobOrderStateEntity.setOrderstate(4);
                            }
                            UserStateManager.getInstance().setOrderState(mobOrderStateEntity);

                        }
                    });

        } else {
            observable = DataRepository.getInstance().getOrderState(phone)
                    .doOnNext(new Consumer<OrderStateEntity>() {
                        @Override
                        public void accept(OrderStateEntity orderStateEntity) throws Exception {
                            onOrderState(orderStateEntity);
                        }

                        public void onOrderState(OrderStateEntity orderStateEntity) throws Exception {
                            Logger.e("getCheckVIPObservable doonnext==" + orderStateEntity);
                            // The entity from the repository replaces the order state in
                            // UserStateManager before it is emitted downstream.
                            UserStateManager.getInstance().setOrderState(orderStateEntity);

                        }
                    });
        }
        return observable;
    }

    /**
     * The nested class's private fields are read directly by the enclosing task, and with no
     * setters each params object is fixed once created.
     */
    public static class CheckUserStateParams {
        private String mobile;
        private int type; //0检测vip，1检测r秀，2检测两个
        private WebJsAPI webJsApi;

        public CheckUserStateParams(String mobile, int type, WebJsAPI webJsApi) {
            this.mobile = mobile;
            this.type = type;
            this.webJsApi = webJsApi;
        }

        public static CheckUserStateParams create(String mobile, int type, WebJsAPI webJsApi) {
            return new CheckUserStateParams(mobile, type, webJsApi);
        }

    }
}
