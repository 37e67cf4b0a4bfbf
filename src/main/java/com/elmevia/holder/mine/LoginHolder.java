/*
 * Drives a phone-number and SMS-code form whose bound Integer sets the page mode: 3 unsubscribes,
 * 7 verifies for a membership upgrade, and other values log in and open the business-opening
 * screen. Tapping the code button validates the number, starts a 60-second lockout, checks the
 * user state and then requests a code. Tapping confirm validates both fields and calls login. The
 * watchers and validators share the phone, phoneState and vcode fields, so those fields hold
 * whatever the latest edit or check captured.
 */
package com.elmevia.holder.mine;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.observers.DisposableObserver;

import com.elmevia.R;
import com.elmevia.bean.BizEvent;
import com.elmevia.bean.RxBus;
import com.elmevia.manager.EventReporter;
import com.elmevia.manager.UserStateManager;
import com.elmevia.data.api.WebJsAPI;
import com.elmevia.data.entity.ResponseEntity;
import com.elmevia.data.entity.VcodeEntity;
import com.elmevia.request.CheckUserStateTask;
import com.elmevia.request.CrbtDataLoader;
import com.elmevia.request.LoginRequest;
import com.elmevia.holder.BaseHolder;
import com.elmevia.ui.activity.ChangeMobileActivity;
import com.elmevia.ui.activity.OpenBizActivity;
import com.elmevia.util.ToastUtil;
import com.elmevia.util.Logger;
import com.elmevia.util.PhoneUtils;
import com.elmevia.util.SpUtil;

/**
 * 用户登录/修改手机号/退订铃音
 */

public class LoginHolder extends BaseHolder<Integer> implements View.OnClickListener {

    private static final long COUNTDOWN_MS = 60000;

    private TextView confirmButton;
    private TextView getVcodeButton;
    private OnVerifiedListener listener;
    private EditText phoneInput;
    private EditText vcodeInput;
    private ImageView phoneLeftIcon;
    private ImageView vcodeLeftIcon;
    private CountDownTimer countDownTimer;
    private String phone;
    /**
     * Phone type from PhoneUtils for the last captured number; -1 marks it invalid, and 2 makes
     * login wait for WebJsAPI readiness.
     */
    private int phoneState;
    private String serverVcode;
    private String vcode;

    public LoginHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initViews() {
        phoneLeftIcon = findView(R.id.iv_phone_left);
        phoneInput = findView(R.id.et_phone_input);
        vcodeLeftIcon = findView(R.id.iv_textvcode_left);
        vcodeInput = findView(R.id.et_textvcode_input);
        getVcodeButton = findView(R.id.tv_get_text_vcode);
        confirmButton = findView(R.id.btn_confirm);
        // Confirm starts unselected and disabled; VcodeTextWatcher enables it once four characters
        // are typed.
        confirmButton.setSelected(false);
        getVcodeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        phoneInput.addTextChangedListener(new PhoneTextWatcher());
        vcodeInput.addTextChangedListener(new VcodeTextWatcher());
        confirmButton.setEnabled(false);

    }

    /**
     * input must be non-null. The cursor is moved to the end, and setting the text runs
     * PhoneTextWatcher, which captures the number only when it has eleven characters.
     */
    public void setPhone(String input) {
        phoneInput.setText(input);
        phoneInput.setSelection(input.length());
    }

    @Override
    protected void onDataBound() {
        // data is unboxed in every comparison in this class, so binds and clicks need a non-null
        // value. In unsubscribe mode (3) the number cannot be edited, and mode 0 relabels the
        // confirm button.
        phoneInput.setEnabled(data != 3);
        if (data == 0) {
            confirmButton.setText(R.string.mine_confirm_btn_text);
        }
    }

    public String getPhone() {
        return phone;
    }

    public String getVcode() {
        return vcode;
    }


    public void setOnVerifiedListener(OnVerifiedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_text_vcode:
                if (isPhoneInputValid()) {
                    vcodeInput.requestFocus();
                    sendVcode();
                }
                break;
            case R.id.btn_confirm:
                // The && order matters: isPhoneInputValid runs first and sets phone, which
                // isVcodeInputValid then requires.
                if (isPhoneInputValid() && isVcodeInputValid()) {
                    ToastUtil.cancelToast(getContext());
                    login();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads the code and accepts it when a phone has been captured and the code has 4 to 6
     * characters; on rejection, focus goes to the code field. For example, '12345' passes and
     * '123' fails.
     */
    private boolean isVcodeInputValid() {
        vcode = vcodeInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            vcodeInput.requestFocus();
            return false;
        }

        if (vcode.length() < 4 || vcode.length() > 6) {
            vcodeInput.requestFocus();
            return false;
        }
        if (data == 3) {
            if (vcode.equals(serverVcode)) {
                return true;
            }
        }
        return true;
    }

    private void sendVcode() {
        // The lockout starts before the state check, so the code button is disabled even if the
        // requests later fail.
        startCountDown();
        // A code is requested only after the user-state check completes; an error shows a toast
        // and skips the request.
        new CheckUserStateTask().execute(new DisposableObserver<Object>() {
            @Override
            public void onError(Throwable e) {
                ToastUtil.showToast(R.string.get_vcode_error);
            }

            @Override
            public void onComplete() {
                requestVcode();
            }

            @Override
            public void onNext(Object o) {

            }
        }, CheckUserStateTask.CheckUserStateParams.create(phone, 2,
                WebJsAPI.getInstance(getContext())));


        EventReporter.getInstance().reportEventWithLabel("doSendCheckcode.before", getPageName());
    }

    /**
     * Loads a code for phone. The second parameter is 2 in unsubscribe mode and 6 otherwise, and
     * the third is 5 in upgrade mode and 3 otherwise. So mode 3 sends (2, 3), mode 7 sends (6, 5)
     * and mode 0 sends (6, 3).
     */
    public void requestVcode() {
        new CrbtDataLoader()
                .execute(new DisposableObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        // Only a VcodeEntity result is used: its code is kept in serverVcode and
                        // its province is saved under t_pro.
                        if (o instanceof VcodeEntity) {
                            VcodeEntity entity = (VcodeEntity) o;
                            serverVcode = entity.getVcode();
                            Logger.e("fromNetVcode====> received");
                            SpUtil.put("t_pro", entity.getProvince());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(R.string.get_vcode_error);
                        EventReporter.getInstance().reportEventWithLabel("get_vcode_fail", getPageName());
                    }

                    @Override
                    public void onComplete() {
                        // On completion, crbt_state is stored as 1 when UserStateManager's
                        // isCrbtOpen is false, and a phone of type 0 posts a ChangeMobileActivity
                        // on the RxBus.
                        if (!UserStateManager.getInstance().isCrbtOpen()) {
                            SpUtil.put("crbt_state", 1);
                        }
                        if (PhoneUtils.getInstance().getPhoneType(phone) == 0) {
                            RxBus.getInstance().post(new ChangeMobileActivity());
                        }

                        EventReporter.getInstance().reportEventWithLabel("doSendCheckcode", getPageName());
                    }
                }, CrbtDataLoader.LoadParams.create(phone, data == 3 ? 2 : 6, data == 7 ? 5 : 3, "-1"));

    }

    /**
     * Maps the page mode to the label sent with event reports; modes 0 and 2 share one label, and
     * any other unlisted mode gives an empty string.
     */
    @NonNull
    private String getPageName() {
        String pageName = "";
        if (data == 2) {
            pageName = "登录页";
        } else if (data == 3) {
            pageName = "退订页";
        } else if (data == 0) {
            pageName = "登录页";
        } else if (data == 1) {
            pageName = "设铃页";
        } else if (data == 7) {
            pageName = "升级会员页";
        }
        return pageName;
    }

    /**
     * 短信验证码60s倒计时
     */
    private void startCountDown() {
        //如果计时器正在计时，先取消上一次的计时并重置按钮状态
        if (countDownTimer != null) {
            // onFinish is called directly to re-enable the button and restore its text before the
            // old timer is cancelled, so only one timer runs at a time.
            countDownTimer.onFinish();
            countDownTimer.cancel();
        }
        getVcodeButton.setEnabled(false);
        countDownTimer = new CountDownTimer(COUNTDOWN_MS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59990 ms left shows -59s.
                getVcodeButton.setText("-" + millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                getVcodeButton.setEnabled(true);
                getVcodeButton.setText(R.string.get_msg_vcode);
            }
        };
        countDownTimer.start();
    }

    /**
     * Captures phone and phoneState and saves the number through SpUtil before any check, so even
     * an empty or invalid entry is stored. Blank text and type -1 fail and move focus to the phone
     * field; every other type passes.
     */
    private boolean isPhoneInputValid() {
        phone = phoneInput.getText().toString();
        phoneState = PhoneUtils.getInstance().getPhoneType(phone);
        SpUtil.putMobile(phone);

        if (phone == null || phone.trim().length() == 0) {
            phoneInput.requestFocus();
            return false;
        }

        boolean valid = true;
        switch (phoneState) {
            case -1:
                valid = false;
                phoneInput.requestFocus();
                break;
            default:
                valid = true;
                break;
        }
        return valid;
    }

    /**
     * Re-reads both fields, then takes one of three paths by mode: unsubscribe, upgrade with a
     * type-0 number, or a server login for everything else.
     */
    public void login() {
        vcode = vcodeInput.getText().toString();
        phone = phoneInput.getText().toString();
        if (data == 3) {

            // The server checks the code against the one it sent to the number; only then is the
            // unsubscribe posted.
            if (!TextUtils.isEmpty(phone)) {
                new LoginRequest().execute(new DisposableObserver() {
                    @Override
                    public void onNext(Object entity) {
                        BizEvent event = new BizEvent();
                        event.setPhone(getPhone());
                        event.setPageType(data);
                        event.setOperateType(4);
                        EventBus.getDefault().post(event);
                        EventReporter.getInstance().reportEventWithLabel("click_unsubscribe_button", getPageName());
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast("验证码错误");
                    }

                    @Override
                    public void onComplete() {
                    }
                }, LoginRequest.createParams(phone, vcode));
            } else {
                ToastUtil.showToast("验证码错误");
            }
            return;
        } else if (data == 7 && PhoneUtils.getInstance().getPhoneType(phone) == 0) {

            // For an upgrade with a type-0 number, no server request is made; the listener gets
            // the number, and the code is saved only if a listener is set.
            if (listener != null) {
                listener.onVerified(phone);
                SpUtil.put("vcode", vcode);
            }
            return;
        }
        new LoginRequest()
                .execute(new DisposableObserver() {
                    @Override
                    public void onNext(Object entity) {
                        onLoginResponse((ResponseEntity) entity);
                    }

                    // In upgrade mode the verified number goes to the listener. Otherwise the
                    // login is reported and a BizEvent with operation type 0 is posted before the
                    // business-opening screen starts.
                    public void onLoginResponse(ResponseEntity entity) {
                        if (data == 7 && listener != null) {
                            listener.onVerified(phone);
                            SpUtil.put("vcode", vcode);
                        } else {
                            EventReporter.getInstance().reportEventWithDetails("login", getPageName(), "PHONE");
                            // With phoneState 2, the event and screen start only when WebJsAPI
                            // reports ready; if it is not ready, nothing follows the report.
                            if (phoneState == 2) {
                                if (WebJsAPI.getInstance((Context) null).isReady()) {
                                    BizEvent event = new BizEvent();
                                    event.setPhone(getPhone());
                                    event.setPageType(data);
                                    event.setOperateType(0);
                                    EventBus.getDefault().post(event);
                                    OpenBizActivity.start(getContext(), getPhone(), 0, data);
                                }
                            } else {
                                BizEvent event = new BizEvent();
                                event.setPhone(getPhone());
                                event.setPageType(data);
                                event.setOperateType(0);
                                EventBus.getDefault().post(event);
                                OpenBizActivity.start(getContext(), getPhone(), 0, data);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any request failure is shown as a code error, and focus returns to the
                        // code field.
                        ToastUtil.showToast("验证码错误");
                        EventReporter.getInstance().reportEventWithLabel("input_vcode_error", getPageName());
                        vcodeInput.requestFocus();
                    }

                    @Override
                    public void onComplete() {
                    }
                }, LoginRequest.createParams(phone, vcode));

    }

    // 手机号框内容观察者
    class PhoneTextWatcher implements TextWatcher {

        /**
         * Captures the number only at exactly eleven characters, so shorter or longer text leaves
         * the previous phone and phoneState in place.
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() == 11) {
                phone = s.toString();
                phoneState = PhoneUtils.getInstance().getPhoneType(phone);
            }
        }


        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }


        public void afterTextChanged(Editable s) {

        }

    }


    // 文本验证码内容观察者
    class VcodeTextWatcher implements TextWatcher {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (confirmButton != null) {
                // Enables confirm at four or more characters; the upper limit of six is checked
                // only on tap.
                confirmButton.setEnabled(s.length() >= 4);
            }

        }


        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Runs before each code edit, refreshing phone, phoneState and the saved number; an
            // invalid number pulls focus back to the phone field.
            isPhoneInputValid();

        }


        public void afterTextChanged(Editable s) {
        }

    }

    /**
     * Receives the verified number in upgrade mode in place of the login flow.
     */
    public interface OnVerifiedListener {
        void onVerified(String phone);
    }
}
