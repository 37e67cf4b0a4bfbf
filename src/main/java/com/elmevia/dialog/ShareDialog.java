/*
 * Presents a bottom share sheet that shares one web link to one of four targets (QQ, SINA, WEIXIN,
 * WEIXIN_CIRCLE) and reports an analytics event for the share. A tap on a target calls
 * ShareHelper.shareWithWeb with that SHARE_MEDIA, sends an EventReporter event whose details
 * depend on action, then cancels the dialog. The cancel row only cancels. platformName maps each
 * media value to the label used at the start of those details.
 */
package com.elmevia.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmevia.R;
import com.elmevia.manager.EventReporter;
import com.elmevia.manager.ShareHelper;
import com.elmevia.util.ToastUtil;
import com.elmevia.util.ActivityStack;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareDialog extends BaseDialog implements View.OnClickListener {
    private Context context;
    private LinearLayout qqLayout, weicircleLayout, sinaLayout, weixinLayout;
    private TextView cancelView;
    /**
     * All of these are set once in the constructor; action picks which detail format, if any, gets
     * reported.
     */
    private String shareUrl, title, description, imageUrl, pageName, itemId, action, songInfo;

    public ShareDialog(@NonNull Context context, String shareUrl, String title, String description, String imageUrl, String pageName, String itemId, String action, String songInfo) {
        super(context, R.style.open_dialog);
        this.shareUrl = shareUrl;
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.pageName = pageName;
        this.itemId = itemId;
        this.action = action;
        this.songInfo = songInfo;
    }

    @Override
    protected void applyWindowParams() {
        // The base setup runs first; then the window is pinned to the bottom and sized to 95% of
        // the screen width. 1080 px gives 1026 px, and since the cast truncates, 1081 px also
        // gives 1026 px.
        super.applyWindowParams();
        window.setGravity(Gravity.BOTTOM);
        // The metrics come from the activity on top of ActivityStack, not from this dialog's own
        // context.
        DisplayMetrics dm = ToastUtil.getDisplayMetrics(ActivityStack.getInstance().getTopActivity());
        layoutParams.width = (int) (dm.widthPixels * 0.95);
        window.setAttributes(layoutParams);
    }

    @Override
    protected void initViews() {
        weixinLayout = findView(R.id.ll_weixin);
        weicircleLayout = findView(R.id.ll_weicircle);
        qqLayout = findView(R.id.ll_qq);
        sinaLayout = findView(R.id.ll_sine);
        cancelView = findView(R.id.tv_cancel);
        weixinLayout.setOnClickListener(this);
        weicircleLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        sinaLayout.setOnClickListener(this);
        cancelView.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_qq:
                // The share is started before the event is reported, and the report runs
                // regardless of the share's outcome, since no result is checked here.
                ShareHelper.getInstance().shareWithWeb(getContext(), shareUrl, title, description, imageUrl, pageName, SHARE_MEDIA.QQ, songInfo);
                // action is compared case-sensitively against three names, and any other value
                // shares without reporting. click_shareApp reports only the platform label, such
                // as "Tencent".
                if (action.equals("click_shareApp")) {
                    EventReporter.getInstance().reportEventWithDetails(action, pageName, platformName(SHARE_MEDIA.QQ));
                } else if (action.equals("click_share")) {
                    // Details are pipe-joined; for a QQ share this yields
                    // "Tencent|<itemId>|<title>", and click_single_share appends "|<description>".
                    EventReporter.getInstance().reportEventWithDetails(action, pageName, platformName(SHARE_MEDIA.QQ) + "|" + itemId + "|" + title);
                } else if (action.equals("click_single_share")) {
                    EventReporter.getInstance().reportEventWithDetails(action, pageName, platformName(SHARE_MEDIA.QQ) + "|" + itemId + "|" + title + "|" + description);

                }
                // cancel is used rather than dismiss, so any cancel listener set on the dialog
                // runs as it closes.
                cancel();
                break;
            case R.id.ll_sine:
                // Only the Weibo share adds a suffix to the description; the reported event still
                // uses the plain description.
                ShareHelper.getInstance().shareWithWeb(getContext(), shareUrl, title, description + "@示例账号", imageUrl, pageName, SHARE_MEDIA.SINA, songInfo);
                if (action.equals("click_shareApp")) {
                    EventReporter.getInstance().reportEventWithDetails(action, pageName, platformName(SHARE_MEDIA.SINA));
                } else if (action.equals("click_share")) {
                    EventReporter.getInstance().reportEventWithDetails(action, pageName, platformName(SHARE_MEDIA.SINA) + "|" + itemId + "|" + title);
                } else if (action.equals("click_single_share")) {
                    EventReporter.getInstance().reportEventWithDetails(action, pageName, platformName(SHARE_MEDIA.SINA) + "|" + itemId + "|" + title + "|" + description);

                }
                cancel();
                break;
            // Both WEIXIN branches pass the description unchanged and use the same three report
            // formats as QQ, differing only in the SHARE_MEDIA value and its label.
            case R.id.ll_weicircle:
                ShareHelper.getInstance().shareWithWeb(getContext(), shareUrl, title, description, imageUrl, pageName, SHARE_MEDIA.WEIXIN_CIRCLE, songInfo);
                if (action.equals("click_shareApp")) {
                    EventReporter.getInstance().reportEventWithDetails(action, pageName, platformName(SHARE_MEDIA.WEIXIN_CIRCLE));
                } else if (action.equals("click_share")) {
                    EventReporter.getInstance().reportEventWithDetails(action, pageName, platformName(SHARE_MEDIA.WEIXIN_CIRCLE) + "|" + itemId + "|" + title);
                } else if (action.equals("click_single_share")) {
                    EventReporter.getInstance().reportEventWithDetails(action, pageName, platformName(SHARE_MEDIA.WEIXIN_CIRCLE) + "|" + itemId + "|" + title + "|" + description);

                }
                cancel();
                break;
            case R.id.ll_weixin:
                ShareHelper.getInstance().shareWithWeb(getContext(), shareUrl, title, description, imageUrl, pageName, SHARE_MEDIA.WEIXIN, songInfo);
                if (action.equals("click_shareApp")) {
                    EventReporter.getInstance().reportEventWithDetails(action, pageName, platformName(SHARE_MEDIA.WEIXIN));
                } else if (action.equals("click_share")) {
                    EventReporter.getInstance().reportEventWithDetails(action, pageName, platformName(SHARE_MEDIA.WEIXIN) + "|" + itemId + "|" + title);
                } else if (action.equals("click_single_share")) {
                    EventReporter.getInstance().reportEventWithDetails(action, pageName, platformName(SHARE_MEDIA.WEIXIN) + "|" + itemId + "|" + title + "|" + description);

                }
                cancel();
                break;
            case R.id.tv_cancel:
                // The cancel row sends no event.
                cancel();
                break;
        }
    }

    @NonNull
    private String platformName(SHARE_MEDIA t) {
        // The label starts empty, so a SHARE_MEDIA value outside the four cases maps to "" and its
        // details begin with the separator, as in "|<itemId>|<title>".
        String platform = "";
        switch (t) {
            case SINA:
                platform = "Weibo";
                break;
            case QQ:
                platform = "Tencent";
                break;
            case WEIXIN:
                platform = "WeiXinSession";
                break;
            case WEIXIN_CIRCLE:
                platform = "WeiXinTimeLine";
                break;
        }
        return platform;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_share;
    }
}
