/*
 * Waits on EventBus for the unsubscribe event that LoginHolder posts, then sends the request by
 * phone type: type 2 goes through WebJsAPI.cancelOrder once the operator page is ready, any other
 * type through DataRepository with the entered code. Both paths end in onUnsubscribed, which on
 * success runs CheckUserStateTask for the VIP state and closes the page, and on failure shows the
 * message and keeps the page. One ProgressDialog spans the whole flow and each ending dismisses
 * it. The bus registration, the server subscription and the check task are released in onDestroy.
 */
package com.elmevia.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.elmevia.R;
import com.elmevia.bean.BizEvent;
import com.elmevia.data.api.WebJsAPI;
import com.elmevia.data.api.WebJsInitChecker;
import com.elmevia.data.entity.MobBizOperateResultEntity;
import com.elmevia.data.entity.ResponseEntity;
import com.elmevia.data.repository.DataRepository;
import com.elmevia.holder.mine.LoginHolder;
import com.elmevia.request.CheckUserStateTask;
import com.elmevia.ui.widget.PageContainer;
import com.elmevia.util.PhoneUtils;
import com.elmevia.util.SpUtil;
import com.elmevia.util.ToastUtil;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * 退订页: the user's number (fixed) and the code sent to it; LoginHolder checks the code and posts
 * the unsubscribe request, which goes to the operator's page for China Mobile numbers and to the
 * server for the others. The order state is then checked again, the answer shown and the page
 * closed.
 */
public class UnsubscribeActivity extends BaseLoadDataActivity {
    private LoginHolder loginHolder;
    private ProgressDialog progressDialog;
    /**
     * The server request, disposed in onDestroy so a late answer does not reach a closed page.
     */
    private Disposable disposable;
    /**
     * Kept so onDestroy can cancel a state check still running.
     */
    private CheckUserStateTask checkTask;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (disposable != null) disposable.dispose();
        if (checkTask != null) checkTask.cancel();
    }

    @Override
    protected void initViews() {
        leftIcon.setImageResource(R.drawable.btn_back);
        leftIcon.setVisibility(View.VISIBLE);
        titleText.setText(R.string.unsubscribe_title);
        titleText.setTextColor(getResources().getColor(R.color.white));
        titleText.setVisibility(View.VISIBLE);
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Built once here and shown for every request this page sends.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(ToastUtil.getString(R.string.loading_data));
        // The content is shown at once; the page loads nothing before the user acts.
        setPageListener(PageContainer.PageState.SUCCESS);
    }

    @Override
    protected View createContentView() {
        View view = View.inflate(this, R.layout.holder_login_view, null);
        loginHolder = new LoginHolder(view);
        loginHolder.bindData(Integer.valueOf(3));
        // The number comes from SpUtil, "" when none is stored.
        loginHolder.setPhone(SpUtil.getPhoneNumber(""));
        return view;
    }

    /**
     * No pull-to-refresh or retry behaviour on this page.
     */
    @Override
    protected void onRefreshBegin(PtrFrameLayout frame) {
    }

    @Override
    protected void onRetry() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnsubscribeEvent(BizEvent event) {
        // Only page type 3 with operate type 4 goes on; any other BizEvent on the bus is ignored
        // here.
        if (event.getPageType() != 3 || event.getOperateType() != 4) return;
        final String phone = event.getPhone();
        progressDialog.show();
        if (PhoneUtils.getInstance().getPhoneType(phone) == 2) {
            whenPageFree(phone, new Runnable() {
                @Override
                public void run() {
                    // The entered code is not sent on this path; only the number is.
                    WebJsAPI.getInstance(UnsubscribeActivity.this).cancelOrder(phone, new WebJsAPI.ResultCallback() {
                        @Override
                        public void onResult(final MobBizOperateResultEntity entity) {
                            // The page answers on a thread of its own.
                            ToastUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A code of 1 counts as success; any other code is a failure
                                    // carrying the page's message.
                                    onUnsubscribed(phone, entity.getCode() == 1, entity.getMessage());
                                }
                            });
                        }
                    });
                }
            });
        } else {
            // A value from the server counts as success with its msg; an error counts as failure
            // with the exception's message.
            disposable = DataRepository.getInstance().unsubscribeRingsetOrder(phone, loginHolder.getVcode())
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<ResponseEntity>() {
                        @Override
                        public void onNext(ResponseEntity entity) {
                            onUnsubscribed(phone, true, entity.getMsg());
                        }

                        @Override
                        public void onError(Throwable e) {
                            onUnsubscribed(phone, false, e.getMessage());
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }

    /**
     * The operator's page takes one request at a time: for a China Mobile number the request waits
     * until the page is free.
     */
    private void whenPageFree(String phone, final Runnable request) {
        // Checked again so onUnsubscribed can use this helper for either phone type; other types
        // run at once.
        if (PhoneUtils.getInstance().getPhoneType(phone) != 2) {
            request.run();
            return;
        }
        new WebJsInitChecker() {
            @Override
            protected void onStateReady() {
                request.run();
            }

            @Override
            protected void onLoadFailed() {
                // On a load failure only the dialog is closed: no message, and the page stays.
                progressDialog.dismiss();
            }
        }.checkLoadState(this);
    }

    /**
     * A failure is shown and the page stays for another try; a success checks the order state
     * again, so that the Mine page shows the user as he now is, and closes the page.
     */
    private void onUnsubscribed(final String phone, boolean success, final String message) {
        if (!success) {
            progressDialog.dismiss();
            ToastUtil.showToast(message);
            return;
        }
        // The state check goes through the same wait as the request.
        whenPageFree(phone, new Runnable() {
            @Override
            public void run() {
                checkTask = new CheckUserStateTask();
                // Both endings show the unsubscribe message and close the page, so a failed state
                // check does not hide the result of the unsubscribe; values are ignored.
                checkTask.execute(new DisposableObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();
                        ToastUtil.showToast(message);
                        finish();
                    }

                    @Override
                    public void onComplete() {
                        progressDialog.dismiss();
                        ToastUtil.showToast(message);
                        finish();
                    }
                }, CheckUserStateTask.CheckUserStateParams.create(phone, CheckUserStateTask.TYPE_VIP, WebJsAPI.getInstance(UnsubscribeActivity.this)));
            }
        });
    }
}
