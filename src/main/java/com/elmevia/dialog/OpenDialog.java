/*
 * Shows a dialog where the user confirms the ring named in its prompt; its layout and submit path
 * depend on VIP status, on whether the user already has a stored mobile number, and on the type
 * PhoneUtils gives the phone passed in. Tapping the get-vcode button starts a 60-second button
 * lockout and runs CheckUserStateTask, whose completion leads into fetchVcode, which loads a
 * VcodeEntity through CrbtDataLoader and refreshes the remark texts. Confirming does one of three
 * things: it hands a BizEvent to the OnResultListener, it starts OpenBizActivity, or it sends
 * phone and vcode through LoginRequest and then starts that activity. While the dialog is alive it
 * also listens on EventBus and forwards some BizEvents to the same listener. The fields phone,
 * phoneType and vcode are shared by these steps and rewritten along the way.
 */
package com.elmevia.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.observers.DisposableObserver;

import com.elmevia.R;
import com.elmevia.bean.BizEvent;
import com.elmevia.data.api.WebJsAPI;
import com.elmevia.data.entity.ResponseEntity;
import com.elmevia.data.entity.VcodeEntity;
import com.elmevia.manager.EventReporter;
import com.elmevia.manager.UserStateManager;
import com.elmevia.request.CheckUserStateTask;
import com.elmevia.request.CrbtDataLoader;
import com.elmevia.request.LoginRequest;
import com.elmevia.ui.activity.OpenBizActivity;
import com.elmevia.util.Logger;
import com.elmevia.util.NetworkUtils;
import com.elmevia.util.PhoneUtils;
import com.elmevia.util.SpUtil;
import com.elmevia.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OpenDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Length of the get-vcode button lockout in milliseconds; with the 1000 ms tick in
     * startCountDown the label counts down for about 60 seconds.
     */
    private static final long COUNTDOWN_MILLIS = 60000;
    private EditText phoneEdit, vcodeEdit;
    private TextView getVcodeButton;
    private TextView confirmButton;
    private ProgressDialog progressDialog;
    private String phone, vcode;
    private CountDownTimer countDownTimer;
    private TextView remarkText1, remarkText2;
    private TextView vipRingText, ringNameText;
    private LinearLayout vcodeLayout;
    /**
     * PhoneUtils type of phone, where -1 means the input is rejected. It is set in the constructor
     * and recomputed in submitVcode; the get-vcode click uses a local of the same name and leaves
     * this field unchanged.
     */
    private int phoneType;
    private ImageView closeIcon;
    private String ringCode, ringName;
    /**
     * May be null; every call site checks before calling onResult.
     */
    private OnResultListener resultListener;
    private String serverVcode;

    /**
     * phoneType is computed once here; later edits to the phone input don't change it until
     * submitVcode runs.
     */
    public OpenDialog(@NonNull Context context, String phone, String ringCode, String ringName) {
        super(context, R.style.open_dialog);
        this.phone = phone;
        this.ringCode = ringCode;
        this.ringName = ringName;
        phoneType = PhoneUtils.getInstance().getPhoneType(phone);
    }

    /**
     * Leaves phone, ringCode and ringName null and phoneType 0, so initViews takes its first
     * layout branch because TextUtils.isEmpty(null) is true.
     */
    public OpenDialog(@NonNull Context context) {
        super(context, R.style.open_dialog);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on create, so onOpenEvent can fire from this point until the dismiss listener
        // below unregisters it.
        EventBus.getDefault().register(this);
        // Dismissing is the only place this dialog leaves the EventBus and stops the code
        // countdown; cancel() also ends in dismiss, so both the close icon and the confirm path
        // unregister.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                EventBus.getDefault().unregister(OpenDialog.this);
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
            }
        });
    }

    @Override
    protected void initViews() {
        closeIcon = findView(R.id.iv_close);
        phoneEdit = findView(R.id.et_login_phone);
        vcodeEdit = findView(R.id.et_vcode);
        getVcodeButton = findView(R.id.tv_get_vcode);
        confirmButton = findView(R.id.tv_confirm);
        remarkText1 = findView(R.id.tv_remark1);
        remarkText2 = findView(R.id.tv_remark2);
        vcodeLayout = findView(R.id.ll_input_vcode);
        vipRingText = findView(R.id.tv_vip_set_ring);
        ringNameText = findView(R.id.tv_set_ring_name);
        confirmButton.setOnClickListener(this);
        getVcodeButton.setOnClickListener(this);
        closeIcon.setOnClickListener(this);

        String setRingPrompt = ToastUtil.getString(R.string.dialog_setcrbt_prompt, ringName);
        SpannableString spannableString = new SpannableString(setRingPrompt);
        ringNameText.setText(spannableString);
        // Runs on every layout pass and only logs the visible frame's bottom minus the root view's
        // height. For example, a 1200 px visible bottom on a 1920 px root logs -720, and the value
        // is 0 when nothing covers the window.
        phoneEdit.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = getWindow().getDecorView().getRootView().getHeight();
                int heightDifference = r.bottom - screenHeight;
                Logger.log("Keyboard Size", "Size: " + heightDifference + " screenHeight=" + screenHeight + " r.bottom=" + r.bottom);
            }
        });
        // The else branch is reached only when the user isn't VIP and phone is non-empty with type
        // 0. Every other case lands here, where a stored mobile decides whether the phone and
        // vcode inputs are hidden.
        if (UserStateManager.getInstance().isVip() || TextUtils.isEmpty(phone) || PhoneUtils.getInstance().getPhoneType(phone) != 0) {
            if (UserStateManager.getInstance().hasMobile()) {
                // A VIP user with a mobile sees only vipRingText; both inputs and both remarks are
                // hidden.
                if (UserStateManager.getInstance().isVip()) {
                    vipRingText.setVisibility(View.VISIBLE);
                    remarkText1.setVisibility(View.GONE);

                    remarkText2.setVisibility(View.GONE);
                    vcodeLayout.setVisibility(View.GONE);
                    phoneEdit.setVisibility(View.GONE);


                } else {//不是vip
                    vcodeLayout.setVisibility(View.GONE);
                    phoneEdit.setVisibility(View.GONE);
                    remarkText1.setVisibility(View.VISIBLE);
                    remarkText2.setVisibility(View.VISIBLE);
                    vipRingText.setVisibility(View.GONE);
                }
            } else {
                // Without a stored mobile, both inputs are shown and phoneEdit starts empty for
                // the user to type in.
                vcodeLayout.setVisibility(View.VISIBLE);
                phoneEdit.setVisibility(View.VISIBLE);
                remarkText1.setVisibility(View.VISIBLE);
                remarkText2.setVisibility(View.VISIBLE);
                vipRingText.setVisibility(View.GONE);
            }
        } else {
            // phone is non-empty on this path, so setSelection(phone.length()) puts the cursor
            // after the prefilled number.
            if (UserStateManager.getInstance().hasMobile()) {
                vcodeLayout.setVisibility(View.VISIBLE);
                phoneEdit.setVisibility(View.VISIBLE);
                phoneEdit.setText(phone);
                phoneEdit.setSelection(phone.length());
                vipRingText.setVisibility(View.GONE);
            } else {
                vcodeLayout.setVisibility(View.GONE);
                phoneEdit.setVisibility(View.GONE);
                vipRingText.setVisibility(View.GONE);
            }
            remarkText1.setVisibility(View.VISIBLE);
            remarkText2.setVisibility(View.VISIBLE);
            // If ring service is open or the user is VIP, a single upgrade remark is shown and the
            // second is hidden; otherwise both remarks get their texts.
            if (UserStateManager.getInstance().isCrbtOpen() || UserStateManager.getInstance().isVip()) {
                remarkText1.setText(Html.fromHtml
                        ("* 升级VIP会员,即可畅享特权福利,免费不限次更换所有铃声,参考资费<font color='#FF3C4B'>6元</font'>/月,以本地运营商资费为准。"));
                remarkText2.setVisibility(View.GONE);
            } else {
                //不是vip
                remarkText1.setText(Html.fromHtml
                        ("<font color='#FF3C4B'>* 设置彩铃,需升级VIP会员+彩铃功能,为了防止误操作,需进行两次手机号码验证哦。</font'>"));
                remarkText2.setText(Html.fromHtml
                        ("* 海量高清彩铃免费更换,需要彩铃功能迟滞,参考资费<font color='#FF3C4B'>5元</font'>/月,以本地运营商资费为准。"));
            }
        }
    }

    @Override
    protected void applyWindowParams() {
        super.applyWindowParams();
        window.setGravity(Gravity.CENTER);
        // ADJUST_PAN shifts the window when the soft keyboard opens instead of resizing it, so the
        // centred dialog keeps its size.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                ToastUtil.cancelToast(getContext());
                EventReporter.getInstance().reportEventWithLabel("click_close_open_dialog", "设铃页");
                cancel();
                break;
            case R.id.tv_confirm:
                // Without a network the confirm tap does nothing and shows no message.
                if (NetworkUtils.isNetworkAvailable()) {
                    vcode = vcodeEdit.getText().toString();
                    // A stored mobile skips all input checks. VIP users get a BizEvent with
                    // operate type 6 and the dialog closes. Other users have the typed vcode saved
                    // under "vcode" and are sent to OpenBizActivity while the dialog stays open.
                    if (!TextUtils.isEmpty(UserStateManager.getInstance().getUser(true).getMobile())) {
                        if (UserStateManager.getInstance().isVip()) {
                            final BizEvent bizEvent = new BizEvent();
                            bizEvent.setOperateType(6);
                            if (resultListener != null) {
                                resultListener.onResult(bizEvent);
                            }
                            EventReporter.getInstance().reportEventWithLabel("doSetRing.doOK", "设铃页");
                            dismiss();
                        } else {
                            SpUtil.put("vcode", vcode);
                            EventReporter.getInstance().reportEventWithDetails("doOpenServe", "设铃页", "1");
                            String mobile = UserStateManager.getInstance().getUser(true).getMobile();
                            OpenBizActivity.start(getContext(), TextUtils.isEmpty(mobile) ? phone : mobile, 2, 1);
                        }
                    } else {

                        // code selects submitVcode's path. It stays 0 when the phone input was
                        // shown and passed its checks, and becomes 2 when the input is hidden and
                        // phoneType isn't 0. For example, a hidden input with phoneType 2 gives
                        // code 2, so submitVcode uses LoginRequest.
                        int code = 0;
                        if (phoneEdit.getVisibility() == View.GONE) {

                            // A hidden input with a type-0 phone goes straight to OpenBizActivity
                            // without any vcode.
                            if (phoneType == 0) {
                                EventReporter.getInstance().reportEventWithDetails("doOpenServe", "设铃页", "1");
                                String mobile = UserStateManager.getInstance().getUser(true).getMobile();
                                OpenBizActivity.start(getContext(), TextUtils.isEmpty(mobile) ? phone : mobile, 2, 1);
                                return;
                            }
                            code = 2;
                        } else {
                            if (PhoneUtils.getInstance().getPhoneType(phoneEdit.getText().toString()) == -1) {
                                ToastUtil.showToast(R.string.input_phone_error);
                                return;
                            }
                            // Accepts 4 to 6 characters: "12345" passes, while "123" shows a toast
                            // and reports an event. An empty vcode already fails the length test.
                            if (vcode.length() < 4 || vcode.length() > 6 || TextUtils.isEmpty(vcode)) {
                                ToastUtil.showToast(R.string.input_text_code_error);
                                EventReporter.getInstance().reportEventWithLabel("input_vcode_error", "设铃页");
                                return;
                            }
                        }

                        // For a type-2 phone the submit returns silently until WebJsAPI reports
                        // ready, so the user must tap again.
                        if (PhoneUtils.getInstance().getPhoneType(phone) == 2 && !WebJsAPI.getInstance((Context) null).isReady()) {
                            return;
                        }

                        submitVcode(code);
                    }
                }
                break;

            case R.id.tv_get_vcode:
                // phone is overwritten with the raw input before validation, so an invalid entry
                // still replaces it; requestVcode and fetchVcode send this value.
                String phoneStr = phoneEdit.getText().toString();
                phone = phoneStr;
                int phoneType = PhoneUtils.getInstance().getPhoneType(phoneStr);
                if (phoneType == -1) {
                    ToastUtil.showToast(R.string.input_phone_error);
                } else {
                    requestVcode();
                }
                break;
        }
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenEvent(BizEvent bizEvent) {
        Logger.debug("oopendialog nOpenEvent==" + bizEvent);
        // Only set-ring page events with operate type 1 or 3 close the progress dialog and are forwarded; all
        // others are dropped.
        if (bizEvent.getPageType() != 1) {
            return;
        }
        switch (bizEvent.getOperateType()) {
            case 1:
            case 3:
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                if (resultListener != null) {
                    resultListener.onResult(bizEvent);
                }
        }
    }

    /**
     * The countdown starts before the request, so the button stays locked for the full period even
     * when the request fails.
     */
    private void requestVcode() {
        startCountDown();
        EventReporter.getInstance().reportEventWithLabel("doSendCheckcode.before", "设铃页");
        // Only onComplete continues to fetchVcode. An error shows a toast and ends the chain, and
        // values from onNext are ignored.
        new CheckUserStateTask().execute(new DisposableObserver<Object>() {
            @Override
            public void onError(Throwable e) {
                ToastUtil.showToast(R.string.get_vcode_error);
            }

            @Override
            public void onComplete() {
                fetchVcode();
            }

            @Override
            public void onNext(Object entity) {
            }
        }, CheckUserStateTask.CheckUserStateParams.create(phone, 2, WebJsAPI.getInstance(getContext())));
    }

    /**
     * Public, so it can be called without requestVcode, which skips both the user-state check and
     * the countdown. The loader gets phone, 6, then 3 for VIP or 5 otherwise, and "-1".
     */
    public void fetchVcode() {
        new CrbtDataLoader().execute(new DisposableObserver<Object>() {

            @Override
            public void onNext(Object entity) {

                // Only a VcodeEntity is kept: its vcode goes to serverVcode and its province is
                // saved under "t_pro". Any other value is ignored.
                if (entity instanceof VcodeEntity) {
                    VcodeEntity parsedEntity = (VcodeEntity) entity;
                    serverVcode = parsedEntity.getVcode();
                    SpUtil.put("t_pro", parsedEntity.getProvince());
                }
            }

            @Override
            public void onError(Throwable e) {
                EventReporter.getInstance().reportEventWithDetails("get_vcode_fail", phone, "设铃页");
                ToastUtil.showToast(R.string.get_vcode_error);
            }

            // Remarks are rewritten only for a type-0 phone; other types leave both remarks
            // visible with their earlier text. For a VIP user ignoring the user check, remark1
            // becomes INVISIBLE, so it keeps its space while remark2 is removed.
            @Override
            public void onComplete() {
                remarkText1.setVisibility(View.VISIBLE);
                remarkText2.setVisibility(View.VISIBLE);
                if (PhoneUtils.getInstance().getPhoneType(phone) == 0) {
                    if (UserStateManager.getInstance().isCrbtOpen() || UserStateManager.getInstance().isVipIgnoringUser()) {
                        if (!UserStateManager.getInstance().isVipIgnoringUser()) {
                            remarkText1.setText(Html.fromHtml
                                    ("* 升级VIP会员,即可畅享特权福利,免费不限次更换所有铃声,参考资费<font color='#FF3C4B'>6元</font'>/月,以本地运营商资费为准。"));
                            remarkText2.setVisibility(View.GONE);
                        } else {
                            remarkText1.setVisibility(View.INVISIBLE);
                            remarkText2.setVisibility(View.GONE);
                        }
                    } else {
                        //不是vip
                        remarkText1.setText(Html.fromHtml
                                ("<font color='#FF3C4B'>* 设置彩铃,需升级VIP会员+彩铃功能,为了防止误操作,需进行两次手机号码验证哦。</font'>"));
                        remarkText2.setText(Html.fromHtml
                                ("* 海量高清彩铃免费更换,需要彩铃功能迟滞,参考资费<font color='#FF3C4B'>5元</font'>/月,以本地运营商资费为准。"));
                    }
                }
                EventReporter.getInstance().reportEventWithDetails("doSendCheckcode", phone, "设铃页");
            }
        }, CrbtDataLoader.LoadParams.create(phone, 6, UserStateManager.getInstance().isVip() ? 3 : 5, "-1"));
    }


    /**
     * Rereads phone and vcode from the inputs and recomputes phoneType, so a hidden phone input
     * still supplies its current text.
     */
    private void submitVcode(final int code) {
        phone = phoneEdit.getText().toString();
        phoneType = PhoneUtils.getInstance().getPhoneType(phone);
        vcode = vcodeEdit.getText().toString();
        // With a type-0 phone and code 0, an open ring service or VIP status sends a BizEvent with
        // operate type 9 carrying the phone. The vcode is saved only when a listener exists.
        // Otherwise the user is sent to OpenBizActivity.
        if (phoneType == 0 && code == 0) {
            if (UserStateManager.getInstance().isCrbtOpen()
                    || UserStateManager.getInstance().isVip()
            ) {
                if (resultListener != null) {
                    BizEvent bzevent = new BizEvent();
                    bzevent.setOperateType(9);
                    bzevent.setPhone(phone);
                    resultListener.onResult(bzevent);
                    SpUtil.put("vcode", vcode);
                }
            } else {
                //不是vip
                OpenBizActivity.start(getContext(), phone, 2, 1);
            }
        } else {
            // Every other case logs in with phone and vcode. Each onNext is cast to
            // ResponseEntity, which throws ClassCastException for any other type, and then starts
            // OpenBizActivity. An error shows a toast.
            new LoginRequest().execute(new DisposableObserver() {
                @Override
                public void onNext(Object entity) {
                    onLoginSuccess((ResponseEntity) entity);
                }

                @Override
                public void onComplete() {
                }

                @Override
                public void onError(Throwable e) {
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    ToastUtil.showToast("验证错误");
                }

                public void onLoginSuccess(ResponseEntity entity) {
                    EventReporter.getInstance().reportEventWithDetails("click_login_dialog", phone, "设铃页");
                    OpenBizActivity.start(getContext(), phone, 2, 1);
                }
            }, LoginRequest.createParams(phone, vcode));
        }
    }


    /**
     * Replaces any earlier listener; null is allowed because callers check for it.
     */
    public void setOnReciveResultListener(OnResultListener listener) {
        resultListener = listener;
    }

    /**
     * An earlier timer is finished by hand so the button is re-enabled and relabelled before being
     * locked again. Calling cancel alone would skip onFinish.
     */
    private void startCountDown() {
        if (countDownTimer != null) {
            countDownTimer.onFinish();
            countDownTimer.cancel();
        }
        getVcodeButton.setEnabled(false);
        countDownTimer = new CountDownTimer(COUNTDOWN_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 42,700 ms left shows "-42s".
                getVcodeButton.setText("-" + millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                getVcodeButton.setEnabled(true);
                getVcodeButton.setText(R.string.get_msg_vcode);
            }
        }.start();
    }


    /**
     * Receives operate type 6 from the VIP confirm, 9 from submitVcode, and 1 or 3 forwarded from
     * EventBus.
     */
    public interface OnResultListener {
        void onResult(BizEvent bizEvent);
    }
}
