/*
 * Shows one recommended ring that arrives in the intent extra "data". initData stores the
 * DayRecommendDataEntity, and createContentView binds its title, ring name, singer and background
 * image, then routes every button to onClick. onClick chooses by view id among five actions:
 * sharing, play or stop through the shared PlayerManager, setting the ringtone, the MoreDialog, or
 * a full-screen popup of a bundled asset image that a long press saves to storage. Nothing is
 * fetched from the network, so the page is marked successful at once, and retry and
 * pull-to-refresh do nothing. createContentView needs initData to have run first, because it
 * dereferences dataEntity.
 */
package com.elmevia.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elmevia.R;
import com.elmevia.data.api.WebJsAPI;
import com.elmevia.data.cache.StorageDirs;
import com.elmevia.data.entity.DayRecommendDataEntity;
import com.elmevia.data.entity.RingEntity;
import com.elmevia.dialog.MoreDialog;
import com.elmevia.dialog.ShareDialog;
import com.elmevia.manager.EventReporter;
import com.elmevia.manager.RingtoneSetter;
import com.elmevia.manager.UserStateManager;
import com.elmevia.player.PlayListener;
import com.elmevia.player.PlayerManager;
import com.elmevia.ui.widget.MarqueenTextView;
import com.elmevia.ui.widget.PageContainer;
import com.elmevia.util.ImageLoader;
import com.elmevia.util.Logger;
import com.elmevia.util.ToastUtil;
import com.umeng.socialize.UMShareAPI;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class DayRecommendOneActivity extends BaseLoadDataActivity implements View.OnClickListener {

    private ImageView backButton;

    private TextView descText;

    private MarqueenTextView ringNameText;

    private TextView singerText;

    private ImageView setRingButton;

    private ImageView downloadButton;

    private ImageView codeImage;

    private ImageView bgImage;

    private ImageView playButton;

    private ImageView shareButton;

    /**
     * Set only in initData from the "data" parcelable extra and read by every handler. If the
     * extra is absent, the getter calls in createContentView throw NullPointerException.
     */
    private DayRecommendDataEntity dataEntity;

    @Override
    protected void initViews() {
        titleBar.setVisibility(View.GONE); // 隐藏默认标题栏
        // All content comes from the intent, so the page goes straight to SUCCESS and never enters
        // a loading state.
        setPageListener(PageContainer.PageState.SUCCESS);
    }

    @Override
    protected void initData() {
        super.initData();
        // FLAG_TRANSLUCENT_STATUS exists from API 19 (KitKat), so older devices skip it. On newer
        // ones the layout draws underneath the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Must be stored before createContentView runs, since that method reads its getters
        // directly.
        dataEntity = getIntent().getParcelableExtra("data");
    }

    @Override
    protected View createContentView() {
        View layoutView = View.inflate(this, R.layout.activity_day_recommend_one, null);

        backButton = findChildView(layoutView, R.id.btn_back);

        shareButton = findChildView(layoutView, R.id.btn_share);

        descText = findChildView(layoutView, R.id.tv_desc);

        ringNameText = findChildView(layoutView, R.id.tv_ring_name);

        singerText = findChildView(layoutView, R.id.tv_singer);

        playButton = findChildView(layoutView, R.id.btn_play);

        setRingButton = findChildView(layoutView, R.id.btn_set_ring);

        downloadButton = findChildView(layoutView, R.id.btn_download);

        bgImage = findChildView(layoutView, R.id.iv_bg);

        codeImage = findChildView(layoutView, R.id.iv_code);

        // All five buttons and the image share this activity as listener, and onClick tells them
        // apart by view id.
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        setRingButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);

        codeImage.setOnClickListener(this);

        descText.setText(dataEntity.getOnetitle());
        ringNameText.setText(dataEntity.getOneringname());
        singerText.setText(dataEntity.getOneringer());
        ImageLoader.getInstance().displayImage(dataEntity.getOnehpicpath(), bgImage);

        // The same asset image is loaded again into the full-screen popup opened from onClick.
        loadQrImage(codeImage);
        return layoutView;
    }

    /**
     * Decodes the asset image and sets it on the given view. If opening fails with IOException,
     * only the stack trace is printed and the view keeps what it showed before. The stream is
     * closed only after the bitmap has been set.
     */
    private void loadQrImage(ImageView iv) {
        try {
            // 本地Assets中的图片流式读取
            InputStream inputStream = getAssets().open("wx_koudai.jpg");
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            iv.setImageBitmap(bitmap);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing here can fail to load, so retry and refresh have no work to do.
     */
    @Override
    protected void onRetry() {
    }

    @Override
    protected void onRefreshBegin(PtrFrameLayout frame) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_share:
                // Calendar.MONTH is zero-based, hence the +1. On 5 March, MONTH is 2, so the title
                // shows month 3 and day 5. The date is read through two separate getInstance
                // calls.
                ShareDialog shareDlg = new ShareDialog(this, dataEntity.getOneshare(), "每日铃声推荐（" + (Calendar.getInstance().get(Calendar.MONTH) + 1) + "月" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "日）",
                        ToastUtil.getString(R.string.share_desc_day_recommend, dataEntity.getOneringname(), dataEntity.getOneringer()), dataEntity.getOnesharepic(),
                        "日推一首详情页", dataEntity.getOneringid(), "click_single_share",
                        EventReporter.joinFields("", dataEntity.getOneringid(), dataEntity.getOneringname(),
                                dataEntity.getOneringer(), "", ""));
                shareDlg.show();
                break;
            case R.id.btn_play:
                // Builds a minimal RingEntity with only id, name and source, which is enough to
                // compare with and hand to the player.
                RingEntity ringEntity = new RingEntity();
                ringEntity.setRingid(dataEntity.getOneringid());
                ringEntity.setName(dataEntity.getOneringname());
                ringEntity.setSource(1);

                // Registered on the shared PlayerManager on every tap. It switches the button to
                // the stop icon on start and back to the play icon on stop, error, completion or
                // reset. Errors also show a toast.
                PlayerManager.getInstance().setPlayListener(new PlayListener() {
                    @Override
                    public void onPrepared(RingEntity ringEntity) {
                        Logger.debug("DayRecommendOneActivity onPrepared==" + ringEntity.getName());
                    }

                    @Override
                    public void onStart() {
                        Logger.debug("DayRecommendOneActivity onStart==");
                        playButton.setImageResource(R.drawable.btn_stop);
                    }

                    @Override
                    public void onStop() {
                        Logger.debug("DayRecommendOneActivity onStop==");
                        playButton.setImageResource(R.drawable.btn_play);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.debug("DayRecommendOneActivity onError == throwable=" + e);
                        playButton.setImageResource(R.drawable.btn_play);
                        ToastUtil.showToast("铃音播放失败");
                    }

                    @Override
                    public void onComplete() {
                        Logger.debug("DayRecommendOneActivity onComplete==");
                        playButton.setImageResource(R.drawable.btn_play);
                    }

                    @Override
                    public void onReset() {
                        Logger.debug("DayRecommendOneActivity onReset==");
                        playButton.setImageResource(R.drawable.btn_play);
                    }
                });

                // Acts as a toggle. If this same ring id is currently playing, reset stops it. In
                // any other state, including when a different ring is playing, this ring is
                // started and a play event is reported.
                if (PlayerManager.getInstance().isPlaying() && PlayerManager.getInstance().getCurrentEntity().getRingid().equals(ringEntity.getRingid())) {
                    PlayerManager.getInstance().reset();
                } else {
                    PlayerManager.getInstance().play(ringEntity);
                    // 上报播放
                    EventReporter.getInstance().reportEventWithDetails("click_play_ring", "日推一首详情页", "");
                }

                break;

            case R.id.btn_set_ring:
                // Either check failing ends onClick silently, with no ringtone request sent.
                if (!UserStateManager.getInstance().isLoggedIn(true)) {
                    return;
                }
                if (!WebJsAPI.getInstance((Context) null).isReady()) {
                    return;
                }
                // The logged-in user's mobile number is passed to the ringtone setter with the
                // ring ids and the page label.
                String phone = UserStateManager.getInstance().getUser(true).getMobile();
                RingtoneSetter.getInstance().dispatchSetRing(this, dataEntity.getOneringid(), dataEntity.getOnespringid(), phone,
                        "日推一首详情页", dataEntity.getOneringname());
                break;

            case R.id.btn_download:
                MoreDialog moreDlg = new MoreDialog(this, dataEntity.getOneringid(), dataEntity.getOneringname(), "日推一首详情页", 0, dataEntity.getOneshare(), dataEntity.getOneringer(), "");
                moreDlg.show();

                break;

            case R.id.iv_code:
                // The popup is a black image filling the screen. Passing true as the last
                // PopupWindow argument makes it focusable.
                final ImageView iv = new ImageView(this);
                iv.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT));
                iv.setBackgroundColor(Color.BLACK);

                final PopupWindow popup = new PopupWindow(iv, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, true);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap anywhere on the image closes the popup.
                        if (popup.isShowing()) {
                            popup.dismiss();
                        }
                    }
                });

                iv.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        try {
                            // A long press copies the asset into the app's image directory in
                            // 1024-byte chunks. Only cnt bytes are written per pass, so the last,
                            // shorter chunk is not padded.
                            InputStream inputStream = getAssets().open("wx_koudai.jpg");

                            // 写入文件，并更新图库
                            File file = new File(StorageDirs.getInstance().getImageDir() + "/wx_kouda   i.jpg");

                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                            byte[] resultData = new byte[1024];
                            int cnt = 0;

                            while ((cnt = inputStream.read(resultData)) != -1) {
                                fileOutputStream.write(resultData, 0, cnt);
                            }

                            fileOutputStream.flush();
                            fileOutputStream.close();
                            inputStream.close();

                            // After the copy, the file is inserted into MediaStore and a
                            // media-scan broadcast is sent so gallery apps can list it. On
                            // IOException neither happens and no toast is shown.
                            ToastUtil.showToast("图片已保存到" + file.getAbsolutePath());
                            MediaStore.Images.Media.insertImage(DayRecommendOneActivity.this.getContentResolver(),
                                    file.getAbsolutePath(), "口袋铃声二维码", null);
                            Uri uri = Uri.parse("file://" + file.getAbsolutePath());
                            DayRecommendOneActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Returning true consumes the long press, so the tap listener does not
                        // also dismiss the popup.
                        return true;
                    }
                });
                loadQrImage(iv);

                popup.setContentView(iv);

                // With clipping disabled, the popup may extend past the screen bounds, so it can
                // cover the status bar area as well.
                popup.setClippingEnabled(false);
                popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // No gravity, at offset 0,0. codeImage only supplies the window token.
                popup.showAtLocation(codeImage, Gravity.NO_GRAVITY, 0, 0);

                // 提示语，长按保存
                ToastUtil.showToast("长按可保存图片到本地");

                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded to UMShareAPI so that share flows started from ShareDialog receive
        // their outcome.
        super.onActivityResult(requestCode, resultCode, data);

        // 处理第三方回调
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

}
