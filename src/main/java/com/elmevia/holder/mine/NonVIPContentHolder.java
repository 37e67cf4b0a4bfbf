package com.elmevia.holder.mine;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import com.elmevia.R;
import com.elmevia.bean.RxBus;
import com.elmevia.holder.BaseHolder;
import com.elmevia.manager.UserStateManager;
import com.elmevia.ui.activity.ChangeMobileActivity;
import com.elmevia.ui.view.gridview.VipGridView;
import com.elmevia.util.PhoneUtils;

/**
 * 非vip用户内容区
 */

public class NonVIPContentHolder extends BaseHolder<Object> {

    private VipGridView vipGrid;
    private TextView messageView;
    private TextView bottomPromptView;
    private Disposable hintsSubscription;

    public NonVIPContentHolder(View itemView) {
        super(itemView);

    }

    @Override
    protected void initViews() {

        vipGrid = findView(R.id.vip_grid);
        messageView = findView(R.id.tv_message);
        bottomPromptView = findView(R.id.tv_bottom_prompt);

        vipGrid.init();
        String mobile = UserStateManager.getInstance().getUser(true).getMobile();

        // Operator type 0 gets the VIP and ringtone-specific wording; any other operator, or an
        // empty mobile, gets the generic wording.
        if (!TextUtils.isEmpty(mobile) && PhoneUtils.getInstance().getPhoneType(mobile) == 0) {

            if (UserStateManager.getInstance().isCrbtOpen() || UserStateManager.getInstance().isVip()) {

                // Users who already have ringtones or VIP get no bottom prompt; the refresh below
                // shows it again once the user has neither.
                bottomPromptView.setVisibility(View.GONE);
                messageView.setText(Html.fromHtml("\u2022 升级VIP会员,即可畅享特权福利,免费不限次更换所有铃声,参考资费<font color='#FF3C4B'>6元</font'>/月,以本地运营商资费为准。"));
            } else {

                messageView.setText(Html.fromHtml("\u2022 海量高清彩铃免费更换,需要彩铃功能迟滞,参考资费<font color='#FF3C4B'>5元</font'>/月,以本地运营商资费为准。"));
                bottomPromptView.setText(Html.fromHtml("<font color='#FF3C4B'>设置彩铃,需升级VIP会员+彩铃功能,为了防止误操作,需进行两次手机号码验证哦。</font'>"));
            }
        } else {

            messageView.setText(Html.fromHtml("• 海量彩铃免费不限次更换，需彩铃功能支持，如果您未开通，我们将为您开通，参考资费<font color='red'>5元/月</font>，联通4G用户<font color='red'>0元/月</font>，如有疑问请详询本地运营商。"));
            bottomPromptView.setText(Html.fromHtml("• 泡泡铃声VIP会员，参考资费<font color='red'>6元/月</font>，以本地运营商资费为准。后续还有更多VIP会员专享福利。"));
        }

        // Whenever a ChangeMobileActivity is posted on the bus, the hints are re-evaluated. Unlike
        // initViews, this refresh skips the operator check and also applies to users of other
        // operators. The screen that holds this content ends the subscription with release().
        hintsSubscription = RxBus.getInstance().toObservable(ChangeMobileActivity.class).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {

                refreshHints((ChangeMobileActivity) o);
            }

            public void refreshHints(ChangeMobileActivity changeMobileActivity) throws Exception {

                if (UserStateManager.getInstance().isCrbtOpen() || UserStateManager.getInstance().isVip()) {

                    bottomPromptView.setVisibility(View.GONE);
                    messageView.setText(Html.fromHtml("\u2022 升级VIP会员,即可畅享特权福利,免费不限次更换所有铃声,参考资费<font color='#FF3C4B'>6元</font'>/月,以本地运营商资费为准。"));
                }else {

                    messageView.setText(Html.fromHtml("\u2022 海量高清彩铃免费更换,需要彩铃功能迟滞,参考资费<font color='#FF3C4B'>5元</font'>/月,以本地运营商资费为准。"));
                    bottomPromptView.setVisibility(View.VISIBLE);
                    // This copy adds a leading bullet that the same prompt in initViews lacks.
                    bottomPromptView.setText(Html.fromHtml("• <font color='#FF3C4B'>设置彩铃,需升级VIP会员+彩铃功能,为了防止误操作,需进行两次手机号码验证哦。</font'>"));
                }
            }
        });

    }

    @Override
    protected void onDataBound() {

    }

    /**
     * Ends the bus subscription of the hints; called when the screen holding this content goes.
     */
    public void release() {
        hintsSubscription.dispose();
    }
}
