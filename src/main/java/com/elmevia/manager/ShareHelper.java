/*
 * Shares a web link with a thumbnail, title and description to a chosen social platform through
 * the share library, from the activity on top of ActivityStack. shareWithWeb checks the link and
 * fills in defaults, then shareMedia starts the share and listens for its outcome. The listener
 * shows toasts and reports a success event carrying the content id, the platform's report name and
 * the song info.
 */
package com.elmevia.manager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.elmevia.R;
import com.elmevia.util.ActivityStack;
import com.elmevia.util.Logger;
import com.elmevia.util.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareHelper {
    private static ShareHelper instance;

    private ShareHelper() {
    }

    public static ShareHelper getInstance() {
        if (instance == null) {
            synchronized (ShareHelper.class) {
                if (instance == null) {
                    instance = new ShareHelper();
                }
            }
        }
        return instance;
    }

    public void shareWithWeb(Context context, String shareUrl, String title, String description, String thumbUrl, String contentId, SHARE_MEDIA platform, String songInfo) {
        Logger.e("=====>shareWithWeb shareUrl=" + shareUrl + " title=" + title + " desc=" + description + " Imagurl=" + thumbUrl);
        // A missing or empty link ends the share before any media is built.
        if (TextUtils.isEmpty(shareUrl)) {
            ToastUtil.showToast("分享失败");
            return;
        }
        // Fixed default thumbnail, used whenever thumbUrl is null or empty.
        String imageUrl = "https://res.media-host.example/m/images/100.png";
        if (!TextUtils.isEmpty(thumbUrl)) {
            imageUrl = thumbUrl;
        }
        // The passed context only loads the thumbnail; the share itself runs from the top
        // activity.
        UMImage image = new UMImage(context, imageUrl);
        image.compressStyle = UMImage.CompressStyle.SCALE;    // 设置缩略图的压缩方式为压缩缩放
        UMWeb webMedia = new UMWeb(shareUrl);
        webMedia.setThumb(image);
        // An empty title or description falls back to the app's share string resources.
        webMedia.setTitle(TextUtils.isEmpty(title) ? ToastUtil.getString(R.string.share_title) : title);
        webMedia.setDescription(TextUtils.isEmpty(description) ? ToastUtil.getString(R.string.share_desc) : description);
        shareMedia(webMedia, contentId, platform, songInfo);
    }

    public void shareMedia(UMWeb webMedia, String contentId, SHARE_MEDIA platform, String songInfo) {
        new ShareAction(ActivityStack.getInstance().getTopActivity()).withMedia(webMedia).setPlatform(platform).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                Logger.e("==shareWithWeb onStart==");
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                Logger.e("==shareWithWeb onResult==");
                ToastUtil.showToast("分享成功");
                // The detail is the platform name, a bar, then songInfo; for example, QQ with
                // songInfo "s" gives "Tencent|s", and unmapped platforms leave the name empty,
                // giving "|s".
                EventReporter.getInstance().reportEventWithDetails(EventReporter.TrackingEvents.shareSuccess, contentId, platformName(share_media) + "|" + songInfo);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                Logger.e("==shareWithWeb onError==" + throwable);
                // A null throwable shows the generic failure toast, and a message containing
                // "2003" shows the not-installed toast; any other error, or one with a null
                // message, shows nothing.
                if (throwable != null) {
                    String msg = throwable.getMessage();
                    if (msg != null) {
                        if (msg.contains("2003")) {
                            ToastUtil.showToast("应用程序未安装");
                        }
                    }
                } else {
                    ToastUtil.showToast("分享失败");
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                Logger.e("==shareWithWeb onCancel==");
            }
        }).share();
    }

    @NonNull
    private String platformName(SHARE_MEDIA share_media) {
        String platform = "";
        switch (share_media) {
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
            default:
                break;
        }
        return platform;
    }

}
