/*
 * Login screen used for two flows, chosen by the "type" extra that initViews reads and
 * createContentView depends on. For type 0 it shows only the LoginHolder bound to 2. Any other
 * type makes it an upgrade page: the holder is bound to 7, the non-VIP content is added below it,
 * and a verified phone is sent on to OpenBizActivity or PersonActivity. While alive, it listens on
 * EventBus for BizEvent results and closes itself on most of them, sometimes opening the next
 * screen first.
 */
package com.elmevia.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.elmevia.R;
import com.elmevia.bean.BizEvent;
import com.elmevia.holder.mine.LoginHolder;
import com.elmevia.holder.mine.NonVIPContentHolder;
import com.elmevia.manager.EventReporter;
import com.elmevia.manager.UserStateManager;
import com.elmevia.ui.widget.PageContainer;
import com.elmevia.util.Logger;
import com.elmevia.util.PhoneUtils;
import com.elmevia.util.SpUtil;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChangeMobileActivity extends BaseLoadDataActivity {
    private int type;
    private ProgressDialog progressDialog;
    private NonVIPContentHolder nonVipHolder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate and unregistered in onDestroy, so events arrive only
        // while the activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Releases the holder that createContentView built for the non-VIP content.
        nonVipHolder.release();
    }

    /**
     * Runs on the main thread. Page type 7 matches the value bound in upgrade mode. Operate type 1
     * sends a non-VIP user to PersonActivity with type 2. Operate type 3 with inProgress 1 reopens
     * this screen in upgrade mode. Any other operate type under page 7 leaves the activity open.
     * Every other page type finishes it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenEvent(BizEvent event) {
        Logger.e("ChangeMobileActivity onOpenEvent==" + "13000000000" + event);
        if (event.getPageType() == 7) {
            switch (event.getOperateType()) {
                case 1:
                    if (!UserStateManager.getInstance().isVip()) {
                        Intent intent = new Intent();
                        intent.setClass(ChangeMobileActivity.this, PersonActivity.class);
                        intent.putExtra(EXTRA_TYPE, 2);
                        startActivity(intent);
                    }
                    finish();
                    break;
                case 3:
                    // Example: a non-VIP user receives page 7, operate 3, inProgress 1. A new
                    // ChangeMobileActivity with type 2 and the upgrade title starts, then this one
                    // finishes, so the upgrade page replaces itself.
                    if (!UserStateManager.getInstance().isVip() && event.getInProgress() == 1) {
                        Intent intent = new Intent();
                        intent.setClass(ChangeMobileActivity.this, ChangeMobileActivity.class);
                        intent.putExtra(EXTRA_TYPE, 2);
                        intent.putExtra("login", "升级会员");
                        startActivity(intent);
                    }
                    finish();
                    break;
            }
        } else {
            finish();
        }
    }

    /**
     * Hides the keyboard only when the input method is active and the focused view still has a
     * window token. HIDE_NOT_ALWAYS leaves it open if the user showed it explicitly.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    protected void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {

    }

    @Override
    protected void onRetry() {

    }

    @Override
    protected void initViews() {
        leftIcon.setImageResource(R.drawable.btn_back);
        leftIcon.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        String title = intent.getStringExtra("login");
        // A missing extra gives 0, which createContentView treats as the plain login flow.
        type = intent.getIntExtra(EXTRA_TYPE, 0);
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        } else {
            titleText.setText(R.string.change_tel);
        }

        titleText.setTextColor(getResources().getColor(R.color.white));
        titleText.setVisibility(View.VISIBLE);
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // finish only schedules the close, so the event report and hiding the keyboard
                // still run after it.
                EventReporter.getInstance().reportEventWithLabel("close_login", "登录页");
                hideKeyboard();
            }
        });
        setPageListener(PageContainer.PageState.SUCCESS);
    }

    @Override
    protected View createContentView() {
        View view = View.inflate(this, R.layout.activity_change_mobile, null);
        View loginView = View.inflate(this, R.layout.holder_login_view, null);
        View nonVipView = View.inflate(this, R.layout.holder_non_vip_content_view, null);
        FrameLayout headerFrame = findChildView(view, R.id.fl_header);
        headerFrame.addView(loginView);
        LoginHolder loginHolder = new LoginHolder(loginView);
        nonVipHolder = new NonVIPContentHolder(nonVipView);
        // Any non-zero type builds the upgrade flow, which overrides the title chosen in
        // initViews.
        if (type != 0) {
            titleText.setText(R.string.upgrade_VIP);
            loginHolder.bindData(Integer.valueOf(7));
            FrameLayout contentFrame = findChildView(view, R.id.fl_content);
            contentFrame.addView(nonVipView);
            loginHolder.setOnVerifiedListener(new LoginHolder.OnVerifiedListener() {
                @Override
                public void onVerified(String phone) {
                    // Phones whose type is 0 go through the state checks below. Any other type
                    // goes straight to OpenBizActivity with 0 and 7. Both branches report the same
                    // doOpenServe event.
                    if (PhoneUtils.getInstance().getPhoneType(phone) == 0) {
                        // OpenBizActivity is opened when the user has neither crbt open nor VIP,
                        // or when the stored crbt_state is 1. Otherwise PersonActivity opens with
                        // the phone. Example: crbt open, not VIP and crbt_state 1 passes through
                        // the second clause, then the inner check removes crbt_state before
                        // OpenBizActivity starts with 2 and 7.
                        if ((!UserStateManager.getInstance().isCrbtOpen() && !UserStateManager.getInstance().isVip())
                                || SpUtil.getInt("crbt_state") == 1) {
                            if (UserStateManager.getInstance().isCrbtOpen() && SpUtil.getInt("crbt_state") == 1) {
                                SpUtil.remove("crbt_state");
                            }
                            OpenBizActivity.start(ChangeMobileActivity.this, phone, 2, 7);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(ChangeMobileActivity.this, PersonActivity.class);
                            intent.putExtra(EXTRA_TYPE, 2);
                            intent.putExtra("phone", phone);
                            startActivity(intent);
                        }
                        EventReporter.getInstance().reportEventWithDetails("doOpenServe", "升级会员页", "1");
                    } else {
                        OpenBizActivity.start(ChangeMobileActivity.this, phone, 0, 7);
                        EventReporter.getInstance().reportEventWithDetails("doOpenServe", "升级会员页", "1");
                    }
                }
            });
            // Pre-fills the holder with the mobile of the user that getUser(true) returns, after
            // the verify listener is in place.
            loginHolder.setPhone(UserStateManager.getInstance().getUser(true).getMobile());
        } else {
            // The plain login flow binds 2 and attaches no verify listener here.
            loginHolder.bindData(Integer.valueOf(2));
        }
        return view;
    }


}
