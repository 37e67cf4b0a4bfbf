/*
 * Shows the user's phone number with fee prompts, in one of two modes chosen by the int "type"
 * extra. With TYPE_MEMBER the remark block is hidden and the button opens ChangeMobileActivity.
 * With any other value, 0 included, the remark block shows and the button becomes an upgrade
 * action that posts a BizEvent with operate type 2 and the phone on the default EventBus. The
 * phone comes from the "phone" extra, or from the current user's mobile when that extra is null or
 * empty. Both button branches end by finishing the activity, so the screen closes after any tap on
 * it.
 */
package com.elmevia.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmevia.R;
import com.elmevia.bean.BizEvent;
import com.elmevia.data.api.WebJsAPI;
import com.elmevia.data.entity.UserEntity;
import com.elmevia.manager.EventReporter;
import com.elmevia.manager.UserStateManager;
import com.elmevia.ui.view.gridview.VipGridView;
import com.elmevia.util.NetworkUtils;
import com.elmevia.util.PhoneUtils;

import org.greenrobot.eventbus.EventBus;

public class PersonActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Values of the "type" extra. Only TYPE_MEMBER is tested, so TYPE_UPGRADE behaves like any
     * other value that is not 1.
     */
    public static final int TYPE_MEMBER = 1;
    public static final int TYPE_UPGRADE = 2;
    private TextView bottomPromptText;
    private TextView phoneNumberText;
    private Button changeMobileButton;
    private TextView messageText;
    private ImageView backButton;
    private VipGridView vipGrid;
    private TextView titleText;

    private LinearLayout remarkLayout;

    private int type;
    private String phone;

    @Override protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_personinfo);
        changeMobileButton = findView(R.id.btn_change_mobile);
        phoneNumberText = findView(R.id.tv_phone_number);
        remarkLayout = findView(R.id.ll_remark);
        backButton = findViewById(R.id.iv_back);
        titleText = findView(R.id.tv_title);
        vipGrid = findView(R.id.vip_grid);
        messageText = findView(R.id.tv_message);
        bottomPromptText = findView(R.id.tv_bottom_prompt);

        vipGrid.init();

        // Html.fromHtml renders the font tags, so only the fee figures show in red.
        messageText.setText(Html.fromHtml("海量彩铃免费不限次更换，需彩铃功能支持，如果您未开通，我们将为您开通，参考资费" +
                "<font color='red'>5元/月</font>" +
                "，联通4G用户<font color='red'>0元/月</font>，如有疑问请详询本地运营商。"));

        bottomPromptText.setText(Html.fromHtml("泡泡铃声VIP会员，参考资费<font color='red'>6元/月" + "</font>，以本地运营商资费为准。后续还有更多VIP会员专享福利。"));

        Intent intent = getIntent();
        // A missing extra gives 0, which is not TYPE_MEMBER and so selects upgrade mode.
        type = intent.getIntExtra("type", 0);
        phone = intent.getStringExtra("phone");

        if (type == TYPE_MEMBER) {
            remarkLayout.setVisibility(View.GONE);
        } else {
            remarkLayout.setVisibility(View.VISIBLE);
            changeMobileButton.setText("升级会员");
            titleText.setText("升级会员");


        }
        // The user is fetched in every case, but its mobile is used only to fill a null or empty
        // phone extra.
        UserEntity user = UserStateManager.getInstance().getUser(true);
        if (TextUtils.isEmpty(phone)) {
            phone = user.getMobile();
        }
        phoneNumberText.setText(phone);
        changeMobileButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }


    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_change_mobile: {//更换手机号 或 开通会员
                if (type == TYPE_MEMBER) {
                    startActivity(new Intent(this, ChangeMobileActivity.class));
                    EventReporter.getInstance().reportEventWithLabel("click_change_phonenumber", "个人资料页");

                } else {//升级会员
                    // When the user is not logged in or the network is unavailable, nothing is
                    // posted, yet the activity still finishes below.
                    if (UserStateManager.getInstance().isLoggedIn(true) && NetworkUtils.isNetworkAvailable()) {
                        // For phone type 2 the event is posted only if the WebJsAPI instance
                        // reports ready. For any other type it is posted unconditionally, with the
                        // same event and the same analytics call.
                        if (PhoneUtils.getInstance().getPhoneType(phone) == 2) {
                            if (WebJsAPI.getInstance((Context) null).isReady()) {
                                BizEvent event = new BizEvent();
                                event.setOperateType(2);
                                event.setPhone(phone);
                                EventBus.getDefault().post(event);
                                EventReporter.getInstance().reportEventWithDetails("doOpenServe", "升级会员页", "1");
                            }
                        } else {
                            BizEvent event = new BizEvent();
                            event.setOperateType(2);
                            event.setPhone(phone);
                            EventBus.getDefault().post(event);
                            EventReporter.getInstance().reportEventWithDetails("doOpenServe", "升级会员页", "1");
                        }
                    }
                }
                // Runs after either branch, whether or not an event was posted.
                finish();
            }
            break;

            case R.id.iv_back:
                finish();
                break;
        }
    }
}
