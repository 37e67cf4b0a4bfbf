/*
 * Runs each step of opening the business as its own request and answers through one UserView
 * method per outcome. Binding and opening are subscribed here into one composite, while logging in
 * and the state check run through their own tasks; destroy cancels all of them. Opening picks its
 * source by phone type and turns both into a MobBizOperateResultEntity, so a single observer sorts
 * the outcome by its code. The state check reads the stored user's number from UserStateManager,
 * so without a bound or logged-in user it makes no request.
 */
package com.elmevia.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.elmevia.callback.UserView;
import com.elmevia.data.api.WebJsAPI;
import com.elmevia.data.entity.MobBizOperateResultEntity;
import com.elmevia.data.entity.UserEntity;
import com.elmevia.data.repository.DataRepository;
import com.elmevia.error.DefaultErrorInfo;
import com.elmevia.manager.EventReporter;
import com.elmevia.manager.UserStateManager;
import com.elmevia.request.CheckUserStateTask;
import com.elmevia.request.UserInfoSyncLoader;
import com.elmevia.util.SpUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * vip相关业务: binds the number, logs in, opens the business and checks the user's state for
 * OpenBizActivity, answering through UserView. China Mobile numbers (phone type 2) pay through
 * the operator's page (WebJsAPI); the others open through the server with the code that the
 * dialogs stored under "vcode".
 */
public class OpenBizPresenter {

    // openType of a payment: its failure message reads "<code>|<text>"
    private static final int OPEN_TYPE_PAY = 34;

    /**
     * Used only to get the WebJsAPI instance for paying and for the state check.
     */
    private Context context;
    private UserView view;
    /**
     * Sent as the label of the bind success and failure events.
     */
    private String pageName;
    private CheckUserStateTask checkUserStateTask = new CheckUserStateTask();
    private UserInfoSyncLoader userInfoSyncLoader = new UserInfoSyncLoader();
    /**
     * Holds the bind and open subscriptions so destroy can dispose them.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    public OpenBizPresenter(Context context, UserView view, String pageName) {
        this.context = context;
        this.view = view;
        this.pageName = pageName;
    }

    public void bindUser(final String phone) {
        disposables.add(DataRepository.getInstance().bindUser(phone)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<UserEntity>() {
                    @Override
                    public void onNext(UserEntity userEntity) {
                        // The bound user is stored before the event and the view call, so later
                        // reads of UserStateManager already see it.
                        UserStateManager.getInstance().setUser(userEntity);
                        EventReporter.getInstance().reportEventWithLabel(EventReporter.TrackingEvents.bindSuccess, pageName);
                        view.showMessage(phone);
                    }

                    @Override
                    public void onError(Throwable e) {
                        EventReporter.getInstance().reportEventWithLabel(EventReporter.TrackingEvents.bindFail, pageName);
                        view.showDetail(phone, new DefaultErrorInfo((Exception) e).getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /**
     * 用户信息，彩铃状态，订购状态同步, then the activity checks the state.
     */
    public void loginUser(final String phone) {
        // The loader takes no params, so null is passed; only its end or its error reaches the
        // view, along with the number.
        userInfoSyncLoader.execute(new DisposableObserver<Object>() {
            @Override
            public void onNext(Object o) {
            }

            @Override
            public void onError(Throwable e) {
                view.showError(phone, new DefaultErrorInfo((Exception) e).getMessage());
            }

            @Override
            public void onComplete() {
                view.showErrorDetail(phone);
            }
        }, null);
    }

    public void openBiz(final String phone, final int phoneType) {
        // When the stored state says no opening is needed, the view gets an empty message with the
        // payment type and no request is made.
        if (!UserStateManager.getInstance().isNeedOpenBiz()) {
            view.showStatus("", OPEN_TYPE_PAY);
            return;
        }
        Observable<MobBizOperateResultEntity> pay;
        if (phoneType == 2) {
            // No subscribeOn is applied, so pay is called on the thread that subscribes, here the
            // caller's; the callback emits one result and then completes.
            pay = Observable.create(new ObservableOnSubscribe<MobBizOperateResultEntity>() {
                @Override
                public void subscribe(final ObservableEmitter<MobBizOperateResultEntity> emitter) throws Exception {
                    WebJsAPI.getInstance(context).pay(phone, new WebJsAPI.ResultCallback() {
                        @Override
                        public void onResult(MobBizOperateResultEntity entity) {
                            emitter.onNext(entity);
                            emitter.onComplete();
                        }
                    });
                }
            });
        } else {
            // The server is asked with mode "0" and the stored code; any item it returns becomes a
            // result of code 1 with no message, while a failure reaches onError.
            pay = DataRepository.getInstance().getRingDataByMode(phone, "0", SpUtil.getString("vcode"))
                    .subscribeOn(Schedulers.io())
                    .map(new Function<Object, MobBizOperateResultEntity>() {
                        @Override
                        public MobBizOperateResultEntity apply(Object o) throws Exception {
                            MobBizOperateResultEntity entity = new MobBizOperateResultEntity();
                            entity.setCode(1);
                            return entity;
                        }
                    });
        }
        disposables.add(pay.observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<MobBizOperateResultEntity>() {
                    @Override
                    public void onNext(MobBizOperateResultEntity entity) {
                        // A missing message becomes empty, so the view is never handed null.
                        String msg = entity.getMessage() == null ? "" : entity.getMessage();
                        // Code 1 is success: the operator path shows its result, while the server
                        // path, whose entity has no message, goes to showErrorCode with an empty
                        // string.
                        if (entity.getCode() == 1) {
                            if (phoneType == 2) {
                                view.showResult(msg, OPEN_TYPE_PAY);
                            } else {
                                view.showErrorCode(msg, OPEN_TYPE_PAY);
                            }
                        } else if (entity.getCode() == -1) {
                            // the page is initialising or busy
                            view.showNotice(msg, OPEN_TYPE_PAY);
                        } else {
                            // Any other code goes to showCode with the page's message.
                            view.showCode(msg, OPEN_TYPE_PAY);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors reach the same view method as failure codes, with the exception's
                        // message or an empty one.
                        String msg = e.getMessage();
                        view.showCode(msg == null ? "" : msg, OPEN_TYPE_PAY);
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    public void checkUserState(final int checkType, final int fromType) {
        final UserEntity user = UserStateManager.getInstance().getUser(false);
        String phone = user == null ? null : user.getMobile();
        // Without a number the check cannot run, so the view gets an empty message and the user as
        // read, which may be null.
        if (TextUtils.isEmpty(phone)) {
            // CheckUserStateTask does nothing without a number
            view.showUserDetail("", user, checkType, fromType);
            return;
        }
        checkUserStateTask.execute(new DisposableObserver<Object>() {
            @Override
            public void onNext(Object o) {
            }

            @Override
            public void onError(Throwable e) {
                // On error the user is read again and passed along with the message from
                // DefaultErrorInfo.
                view.showUserDetail(new DefaultErrorInfo((Exception) e).getMessage(), UserStateManager.getInstance().getUser(false), checkType, fromType);
            }

            @Override
            public void onComplete() {
                view.showUser(UserStateManager.getInstance().getUser(true), checkType, fromType);
            }
        }, CheckUserStateTask.CheckUserStateParams.create(phone, checkType, WebJsAPI.getInstance(context)));
    }

    /**
     * clear disposes the held subscriptions but keeps the composite usable, so new requests can
     * still be added after destroy.
     */
    public void destroy() {
        checkUserStateTask.cancel();
        userInfoSyncLoader.cancel();
        disposables.clear();
    }
}
