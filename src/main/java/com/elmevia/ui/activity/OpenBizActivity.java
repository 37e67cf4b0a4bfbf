/*
 * Drives the bind, login, open-business and user-state check steps for one phone number. It calls
 * OpenBizPresenter and reacts to the UserView callbacks, each of which either starts the next
 * presenter step or closes the screen. onCreate takes the WebView owned by the WebJsAPI singleton
 * and detaches it from its old parent. It makes that WebView the content view only when PhoneUtils
 * returns type 1 or 2 for the number. The step that starts first depends on the page and operate
 * types read from the intent. The progress dialog shown at the start stays up until
 * finishWithEvent calls clearSession.
 */
package com.elmevia.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.elmevia.R;
import com.elmevia.bean.BizEvent;
import com.elmevia.callback.UserView;
import com.elmevia.manager.EventReporter;
import com.elmevia.manager.ToastHelper;
import com.elmevia.manager.UserStateManager;
import com.elmevia.data.api.WebJsAPI;
import com.elmevia.data.entity.UserEntity;
import com.elmevia.dialog.ImagePromptDialog;
import com.elmevia.dialog.PromptDialog;
import com.elmevia.presenter.OpenBizPresenter;
import com.elmevia.ui.widget.PageContainer;
import com.elmevia.util.Logger;
import com.elmevia.util.PhoneUtils;
import com.elmevia.util.SpUtil;
import com.elmevia.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * vip相关业务 绑定|开通音乐包等
 *
 * Hosts the shared WebJsAPI WebView and drives the bind, login, open and state-check flows
 * through the UserView callbacks. Every flow that ends leaves through finishWithEvent, which
 * posts a BizEvent.
 */
public class OpenBizActivity extends BaseActivity implements UserView {

    public static final String KEY_PHONE = "phone";

    public static final String KEY_OPERATE_TYPE = "operate_type";

    /**
     * 设铃页
     */
    public static final int PAGE_TYPE_SET_RING = 1;

    public static final int PAGE_TYPE_UPGRADE_VIP = 2;

    public static final int PAGE_TYPE_LOGIN = 3;

    public static final int PAGE_TYPE_OTHER = 4;

    // 操作类型
    public static final int OPERATE_OPEN = 1;

    public static final int OPERATE_CANCEL = 2;

    public static final int OPERATE_RENEW = 3;

    private OpenBizPresenter presenter;
    private String phone;
    private int pageType;
    private int operateType;
    private ProgressDialog progressDialog;
    /**
     * Phone type from PhoneUtils for the number. Type 2 selects the checkUserState(2, ...) calls
     * instead of (0, ...), and types 1 and 2 put the WebView on screen.
     */
    private int vipState;

    /**
     * Writes the page type under the literal key "type", the key initData reads it from. A missing
     * int extra is read back as -1.
     */
    public static void start(Context context, String phone, int operateVIP, int pageType) {
        Intent intent = new Intent(context, OpenBizActivity.class);
        intent.putExtra(KEY_PHONE, phone);
        intent.putExtra("type", pageType);
        intent.putExtra(KEY_OPERATE_TYPE, operateVIP);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {
        pageType = getIntent().getIntExtra("type", -1);
        operateType = getIntent().getIntExtra(KEY_OPERATE_TYPE, -1);
        phone = getIntent().getStringExtra(KEY_PHONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 开始绑定页面，先拿到web，再拿出来
        WebJsAPI api = WebJsAPI.getInstance(this);
        // The WebView is read before detachFromParent, so the same instance can then be attached
        // here as this activity's content.
        WebView webView = api.getWebView();
        api.detachFromParent();
        presenter = new OpenBizPresenter(this, this, getPageName());
        vipState = PhoneUtils.getInstance().getPhoneType(phone);
        if (vipState == 2 || vipState == 1) {
            setContentView(webView);
            // After setContentView the WebView's parent is the content FrameLayout, which is why
            // this cast holds. setMargins takes pixels, so the top gap is 25 px.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) webView.getLayoutParams();
            layoutParams.setMargins(0, 25, 0, 0);
            webView.setLayoutParams(layoutParams);
            if (vipState == 2) {
                webView.setBackgroundColor(ToastUtil.getColor(R.color.translate2));
            }
        }
        progressDialog = new ProgressDialog(OpenBizActivity.this);
        Logger.e("====> onCreate pageType=" + pageType + " operateType=" + operateType);
        // Example traces: page 1 with operate 0 binds; page 1 with operate 2 opens when a mobile
        // is stored and binds otherwise. Page 2 always binds. Page 0 or 7 with operate 0 or 2
        // opens or binds, and with any other operate type it checks the user state with fromType
        // 3. Any other page type, -1 included, finishes without posting an event.
        if (pageType != 0 && pageType != 7) {
            if (pageType == 1) {
                showWarning("");
                if (operateType == 0) {
                    // 绑定
                    presenter.bindUser(phone);
                } else if (operateType == 2) {
                    if (UserStateManager.getInstance().hasMobile()) {
                        presenter.openBiz(phone, vipState);
                    } else {
                        // 绑定
                        presenter.bindUser(phone);
                    }
                } else if (vipState == 2) {
                    // 检测用户状态
                    presenter.checkUserState(2, 3);
                } else {
                    presenter.checkUserState(0, 3);
                }
            } else if (pageType == 2) {
                // 绑定
                presenter.bindUser(phone);
            } else {
                finish();
            }
        } else {
            showWarning("");
            if (operateType != 0 && operateType != 2) {
                // 检测用户状态
                if (vipState == 2) {
                    presenter.checkUserState(2, 3);
                } else {
                    presenter.checkUserState(0, 3);
                }
            } else if (UserStateManager.getInstance().hasMobile()) {
                presenter.openBiz(phone, vipState);
            } else {
                // 绑定
                presenter.bindUser(phone);
            }
        }

    }


    /**
     * Builds the BizEvent from the activity's own pageType field; the pageType argument is not
     * read. Operate type 0 maps to 1 and 2 maps to 3, while other values leave the event's operate
     * type unset. hasRingBiz becomes inProgress as 1 or 0.
     */
    private void finishWithEvent(int pageType, boolean hasRingBiz) {
        clearSession();
        Logger.e("====>operateVIP operateType=" + operateType);
        BizEvent openEvent = new BizEvent();
        if (operateType == 0) {
            openEvent.setOperateType(1);
        } else if (operateType == 2) {
            openEvent.setOperateType(3);
        }
        openEvent.setPageType(this.pageType);
        openEvent.setPhone(phone);
        openEvent.setInProgress(hasRingBiz ? 1 : 0);
        Logger.e("====>operateVIP post openEvent=" + openEvent);
        EventBus.getDefault().post(openEvent);
        finish();
    }


    @Override
    public void setPageListener(PageContainer.PageState state) {

    }

    @Override
    public void showMessage(String message) {
        Logger.e("====>bindSuccess  phone=" + message);
        // The log marks this as the bind-success callback. The message carries the phone value
        // passed on to loginUser, and the stored "t_pro" string is copied into "pro".
        presenter.loginUser(message);
        SpUtil.put("pro", SpUtil.getString("t_pro"));
    }

    @Override
    public void showDetail(String phone, String message) {
        Logger.e("====>bindFail  phone=" + phone + " msg=" + message);
        ToastUtil.showToast(R.string.login_fail);
        // finish() only schedules the close, so the report and preference write after this line
        // still run.
        finishWithEvent(1, false);
        // 上报行为
        EventReporter.getInstance().reportEventWithDetails("open_fail", getPageName(), "bindFailed");
        // The "t_pro" to "pro" copy happens on this failure path only for a non-empty number of
        // phone type 2.
        if (!TextUtils.isEmpty(phone) && PhoneUtils.getInstance().getPhoneType(phone) == 2) {
            SpUtil.put("pro", SpUtil.getString("t_pro"));
        }
    }

    @Override
    public void showErrorDetail(String phone) {
        Logger.e("====>loginSuccess  phone=" + phone);
        // 检测状态
        if (vipState == 2) {
            presenter.checkUserState(2, 1);
        } else {
            presenter.checkUserState(0, 1);
        }
        // 上报行为
        if (UserStateManager.getInstance().isVip()) {
            EventReporter.getInstance().reportEventWithLabel("vip_user", getPageName());
        } else {
            EventReporter.getInstance().reportEventWithLabel("user", getPageName());
        }
    }

    @Override
    public void showError(String phone, String message) {
        Logger.e("====>loginFail  phone=" + phone + " msg=" + message);
        if (TextUtils.isEmpty(message)) {
            ToastUtil.showToast(R.string.login_fail);
        } else {
            ToastUtil.showToast(message);
        }
        finishWithEvent(2, false);
        // 上报行为
        EventReporter.getInstance().reportEventWithDetails("login_fail", getPageName(), "");
    }

    /**
     * Reports by openType first: 33 is reported as crack, 10 and 20 as open failures, and 34 only
     * when msg starts with "-3". Then it chooses the user-facing handling.
     */
    @Override
    public void showCode(String msg, int openType) {
        Logger.e("====>showOpenFailMsg  openType=" + openType + " msg=" + msg);
        if (openType == 33) {
            // 破解
            EventReporter.getInstance().reportEventWithDetails("cannotOrder", getPageName(), "crack");
        } else if (openType == 20 || openType == 10) {
            EventReporter.getInstance().reportEventWithDetails("open_fail", getPageName(), "openCrbtFailed");
        } else if (openType == 34) {
            if (!TextUtils.isEmpty(msg)) {
                if (msg.startsWith("-3")) {
                    // 用户无法订购
                    EventReporter.getInstance().reportEventWithDetails("cannotOrder", getPageName(), "normal");
                }
            }
        } else {
            EventReporter.getInstance().reportEventWithDetails("open_fail", getPageName(), "openCrbtFailed");
        }
        // 根据错误类型具体处理
        if (openType == 34 && msg != null && msg.length() > 5) {
            String errorMessage = msg.substring(msg.indexOf("|") + 1, msg.length());
            if (msg.startsWith("-3")) {
                finishWithEvent(4, false);
                ToastUtil.showToast(errorMessage);
            } else {
                String exceptionCode = msg.substring(2, Math.max(2, msg.indexOf("|")));
                // A cancelled payment gets a retry prompt instead of closing. The right button
                // calls openBiz again and keeps the screen open, while the left button shows the
                // message and finishes.
                if (errorMessage.contains("用户取消支付")) {
                    PromptDialog.Builder builder = new PromptDialog.Builder(this);
                    builder.setTitle("您真要舍弃会员特权吗？");
                    EventReporter.getInstance().reportEventWithLabel("cancel_pay", getPageName());
                    builder.setContent("您已取消开通【中国移动-泡泡铃声音乐包服务】，开通音乐包服务即可享受VIP会员特权：\n" +
                            "• 0元彩铃（原价2元/首）：百万高清彩铃\n" +
                            "• 0元振铃（原价1元/首）：百万高清振铃\n" +
                            "• 免费抽奖（每月抽1次）：话费流量红包");
                    builder.setLeftText("残忍舍弃");
                    builder.setRightText("再给次机会");
                    builder.setRightListener(new PromptDialog.OnRightClickListener() {
                        @Override
                        public void onRightClick(View view) {
                            // 用户取消支付，点击再给机会时，直接继续支付
                            presenter.openBiz(phone, 2);
                            EventReporter.getInstance().reportEventWithLabel("click_mobContinueSubscribe", getPageName());
                        }
                    });
                    builder.setLeftListener(new PromptDialog.OnLeftClickListener() {
                        @Override
                        public void onLeftClick(View view) {
                            ToastUtil.showToast(errorMessage);
                            finishWithEvent(4, false);
                            EventReporter.getInstance().reportEventWithLabel("click_mobCancelSubscribe", getPageName());
                        }
                    });
                    builder.build().show();

                } else {
                    ToastUtil.showToast(errorMessage);
                    finishWithEvent(4, false);
                }
            }
        } else if (!TextUtils.isEmpty(msg)) {
            ToastUtil.showToast(msg);
            finishWithEvent(4, false);
        } else {
            // 弹框处理，关闭后结束页面
            ImagePromptDialog.Builder builder = new ImagePromptDialog.Builder(this);
            builder.setCancelable(true);
            builder.setTitleRes(R.string.open_fail_title);
            builder.setContentRes(R.string.open_fail_content);
            builder.setImageRes(R.drawable.icon_timeout);
            builder.setRightTextRes(R.string.dialog_known).setHideButtons(true);
            ImagePromptDialog dialog = builder.build();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finishWithEvent(4, false);
                }
            });
            dialog.show();
        }
    }

    @Override
    public void showErrorCode(String message, int operateType) {
        // Like showResult this reports success and rechecks with fromType 2, but with checkType 0
        // instead of 2.
        EventReporter.getInstance().reportEventWithLabel("open_success", getPageName());
        Logger.e("====>showOpenSuccessMsg  openType=" + operateType + " msg=" + message);
        presenter.checkUserState(0, 2);
    }

    @Override
    public void showWarningCode(String msg, int openType) {
        // 开通中
        Logger.e("====>showOpeningMsg  openType=" + openType + " msg=" + msg);
        // openType 34 skips the in-progress report but still shows the toast and finishes with
        // hasRingBiz true.
        if (openType != 34) {
            EventReporter.getInstance().reportEventWithLabel("open_inProcess", getPageName());
        }
        if (TextUtils.isEmpty(msg)) {
            ToastUtil.showToast(R.string.open_ing);
        } else {
            ToastUtil.showToast(msg);
        }
        finishWithEvent(4, true);
    }

    @Override
    public void showStatus(String msg, int openType) {
        Logger.e("====>showOpenedMsg  openType=" + openType + " msg=" + msg);
        // 已开通
        if (UserStateManager.getInstance().getUser(true) != null) {
            if (pageType == 1) {
                presenter.checkUserState(2, 2);
            } else {
                presenter.checkUserState(0, 2);
            }
        } else {
            ToastUtil.showToast("用户信息获取异常");
            finishWithEvent(4, false);
        }
    }

    @Override
    public void showUser(UserEntity userEntity, int checkType, int fromType) {
        Logger.e("====>checkUserStateSuccess  userEntity=" + userEntity + " checkType=" + checkType + " fromType=" + fromType);
        // Within this class checkUserState gets 3 as its second argument from onCreate, 1 after
        // login and 2 after an open succeeds or is already done. This method branches on fromType
        // with those same values.
        if (fromType == 3) {
            if (UserStateManager.getInstance().isVip()) {
                finishWithEvent(3, true);
            } else {
                finishWithEvent(3, false);
            }
        } else if (fromType == 1) {
            // 上报行为
            if (UserStateManager.getInstance().isVip() && "0".equals(userEntity.getIsnew())) {
                EventReporter.getInstance().reportEventWithDetails("login_success", getPageName(),
                        "PHONE|" + userEntity.getMobile() + "|old_binding_vip");
            } else if (!UserStateManager.getInstance().isVip() && "0".equals(userEntity.getIsnew())) {
                EventReporter.getInstance().reportEventWithDetails("login_success", getPageName(),
                        "PHONE|" + userEntity.getMobile() + "|old_binding_not_vip");
            } else if (!UserStateManager.getInstance().isVip() && "1".equals(userEntity.getIsnew())) {
                EventReporter.getInstance().reportEventWithDetails("login_success", getPageName(),
                        "PHONE|" + userEntity.getMobile() + "|new_binding_not_vip");
            }
            // Opening after login happens only for operate type 2. A user who needs the business
            // under any other operate type finishes with hasRingBiz false.
            if (UserStateManager.getInstance().isNeedOpenBiz()) {
                if (operateType == 2) {
                    presenter.openBiz(phone, vipState);
                } else {
                    finishWithEvent(3, false);
                }
            } else {
                finishWithEvent(3, true);
            }
        } else if (fromType == 2) {
            if (UserStateManager.getInstance().isVip()) {
                // Page types 0, 2 and 7 get a success dialog that finishes on dismiss; every other
                // page type finishes at once.
                if (pageType != 0 && pageType != 2 && pageType != 7) {
                    finishWithEvent(3, true);
                } else {
                    ImagePromptDialog.Builder builder = new ImagePromptDialog.Builder(OpenBizActivity.this);
                    builder.setCancelable(true);
                    builder.setTitleRes(R.string.open_success_title);
                    builder.setContentRes(R.string.open_success_content);
                    builder.setImageRes(R.drawable.icon_success);
                    builder.setRightTextRes(R.string.dialog_known).setHideButtons(true);
                    ImagePromptDialog dialog = builder.build();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finishWithEvent(3, true);
                        }
                    });
                    dialog.show();
                }
            } else {
                // A non-VIP state right after opening is treated as still in progress, so the
                // event is posted with hasRingBiz true.
                ToastUtil.showToast(R.string.open_ing);
                finishWithEvent(3, true);
            }
        }
    }

    @Override
    public void showUserDetail(String msg, UserEntity userEntity, int checkType, int fromType) {
        Logger.e("====>checkUserStateFail  userEntity=" + userEntity + " msg=" + msg);
        // Any check failure, whatever its fromType, shows a toast and finishes with hasRingBiz
        // false.
        if (TextUtils.isEmpty(msg)) {
            ToastUtil.showToast(R.string.check_user_state_fail);
        } else {
            ToastUtil.showToast(msg);
        }
        finishWithEvent(3, false);
    }

    @Override
    public void showWarning(String message) {
        // 展示正在加载
        if (progressDialog != null) {
            // The dialog is not shown a second time while already visible, and an empty message
            // falls back to the default loading text.
            if (!progressDialog.isShowing()) {
                if (TextUtils.isEmpty(message)) {
                    progressDialog.setMessage("数据加载中");
                } else {
                    progressDialog.setMessage(message);
                }
                progressDialog.show();
            }
        }
    }

    @Override
    public void clearSession() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void showResult(String message, int operateType) {
        EventReporter.getInstance().reportEventWithLabel("open_success", getPageName());
        Logger.e("====>showOpenSuccessMsg  openType=" + operateType + " msg=" + message);
        presenter.checkUserState(2, 2);
    }

    @Override
    public void showNotice(String msg, int openType) {
        ToastHelper.getInstance().showToastNow(msg);
        finishWithEvent(4, false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back also posts the BizEvent, so listeners hear about this exit as well.
        finishWithEvent(0, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the presenter release its work when the activity goes away.
        presenter.destroy();
    }


    /**
     * Returns the set-ring label for page type 1 and the login label for 0 or 2. Every other
     * value, including 7 and -1, gets the upgrade-VIP label.
     */
    private String getPageName() {
        if (pageType != 0 && pageType != 2) {
            if (pageType == 1) {
                return "设铃页";
            }
            return "升级会员页";
        }
        return "登录页";

    }
}
