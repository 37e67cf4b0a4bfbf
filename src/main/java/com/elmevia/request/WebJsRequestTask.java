/*
 * Both execute and buildObservable choose the path from PhoneUtils' phone type. For phone type 2
 * the request first waits for WebJsInitChecker to report the web view state on the top activity of
 * ActivityStack. It then calls delRing and bridges the callback into one ResponseEntity or a
 * WebJsException. Other types return the repository's deleteCrbtSetting observable. execute
 * observes both paths on the main thread.
 */
package com.elmevia.request;

import com.elmevia.data.api.WebJsAPI;
import com.elmevia.data.api.WebJsInitChecker;
import com.elmevia.data.entity.MobBizOperateResultEntity;
import com.elmevia.data.entity.ResponseEntity;
import com.elmevia.data.repository.DataRepository;
import com.elmevia.error.WebJsException;
import com.elmevia.util.ActivityStack;
import com.elmevia.util.PhoneUtils;
import com.elmevia.util.RxHelper;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * For operator 2 this task removes a ring through WebJsAPI. For other operators it deletes the
 * ring-back tone setting through the repository.
 */
public class WebJsRequestTask extends BaseTask<ResponseEntity, WebJsRequestTask.WebJsRequestParams> {

    @Override
    public void execute(DisposableObserver<ResponseEntity> emitter, WebJsRequestParams p) {
        RxHelper.checkNotNull(emitter);
        // Phone type 2 is subscribed without subscribeOn, so WebJsInitChecker and checkLoadState
        // start on the caller's thread. Other types move the repository request to a new thread.
        if (PhoneUtils.getInstance().getPhoneType(p.phone) == 2) {
            addDisposable(buildObservable(p).observeOn(AndroidSchedulers.mainThread()).subscribeWith(emitter));
        } else {
            addDisposable(buildObservable(p).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(emitter));
        }

    }

    @Override
    Observable<ResponseEntity> buildObservable(WebJsRequestParams params) {
        if (PhoneUtils.getInstance().getPhoneType(params.phone) == 2) {
            return Observable.create(new ObservableOnSubscribe<ResponseEntity>() {
                @Override
                public void subscribe(ObservableEmitter<ResponseEntity> emitter) throws Exception {
                    // The checker is created on each subscription. onStateReady issues the delRing
                    // call, and onLoadFailed fails the stream with WEBVIEW_LOAD_FAIL.
                    new WebJsInitChecker() {
                        @Override
                        protected void onStateReady() {
                            // delRing receives only phone and source, so code and type matter only
                            // on the repository path.
                            WebJsAPI.getInstance(null).delRing(params.phone, params.source, new WebJsAPI.ResultCallback() {
                                @Override
                                public void onResult(MobBizOperateResultEntity result) {
                                    // The response is built before the result check but emitted
                                    // only on success, with its code fixed at 1 and its message
                                    // taken from the result.
                                    ResponseEntity responseEntity = new ResponseEntity();
                                    responseEntity.setCode(1);
                                    responseEntity.setMsg(result.getMessage());
                                    // Only result code 1 counts as success. Any other code becomes
                                    // a WebJsException holding that code and message.
                                    if (result.getCode() == 1) {
                                        emitter.onNext(responseEntity);
                                        emitter.onComplete();

                                    } else {
                                        emitter.onError(new WebJsException(result.getCode(), result.getMessage()));
                                    }
                                }
                            });
                        }

                        @Override
                        protected void onLoadFailed() {
                            // tryOnError drops the error when the emitter is already disposed or
                            // terminated, instead of routing it to RxJava's global error handler.
                            emitter.tryOnError(new WebJsException(-1, "WEBVIEW_LOAD_FAIL"));
                        }
                    }.checkLoadState(ActivityStack.getInstance().getTopActivity());
                }
            });
        } else {
            // On the repository path phone, code, source and type are passed on in that order.
            return DataRepository.getInstance().deleteCrbtSetting(params.phone, params.code, params.source, params.type);
        }
    }

    public static class WebJsRequestParams {
        String phone;
        String code;
        String source;
        int type;

        public WebJsRequestParams(String phone, String code, String source, int type) {
            this.phone = phone;
            this.code = code;
            this.source = source;
            this.type = type;
        }

        public static WebJsRequestParams create(String phone, String code, String source, int type) {
            return new WebJsRequestParams(phone, code, source, type);
        }

        /**
         * The three-argument form fixes type at 1.
         */
        public static WebJsRequestParams create(String phone, String code, String source) {
            return new WebJsRequestParams(phone, code, source, 1);
        }

        /**
         * The two-argument form also fixes type at 1 and sets code to "-2".
         */
        public static WebJsRequestParams create(String phone, String source) {
            return new WebJsRequestParams(phone, "-2", source, 1);
        }
    }
}
