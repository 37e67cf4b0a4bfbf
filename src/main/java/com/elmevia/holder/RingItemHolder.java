/*
 * Binds one ring entity into a list row and turns taps on that row into playback, collecting,
 * sharing, ringtone and default-CRBT actions. The mode passed to the constructor picks which
 * buttons are visible. Later branches read the mode again to change labels, request flags and
 * event page names. initViews looks up the views and sends every clickable one to onClick.
 * onDataBound fills texts and tags for the current data and position, then calls updatePlayState
 * to match the shared PlayerManager. Each click handler reads the currently bound data, so an
 * action works on the ring shown at the time of the tap.
 */
package com.elmevia.holder;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmevia.R;
import com.elmevia.bean.RxBus;
import com.elmevia.bean.SpacerBean;
import com.elmevia.bean.TextBean;
import com.elmevia.manager.EventReporter;
import com.elmevia.manager.RingtoneSetter;
import com.elmevia.manager.UserStateManager;
import com.elmevia.data.entity.ResponseEntity;
import com.elmevia.data.entity.ResultEntity;
import com.elmevia.data.entity.RingEntity;
import com.elmevia.dialog.PromptDialog;
import com.elmevia.dialog.SetRingDialog;
import com.elmevia.dialog.ShareDialog;
import com.elmevia.player.PlayerManager;
import com.elmevia.request.SetCrbtService;
import com.elmevia.request.CollectRingRequest;
import com.elmevia.ui.view.listview.RingListView;
import com.elmevia.util.ToastUtil;
import com.elmevia.util.NetworkUtils;
import com.elmevia.util.PhoneUtils;
import com.elmevia.util.Logger;

import java.util.Random;

import io.reactivex.observers.DisposableObserver;

/**
 * Implements OnClickListener itself, so one switch on the view id handles all the row's buttons.
 */
public class RingItemHolder extends BaseHolder<RingEntity> implements View.OnClickListener {

    /**
     * Row modes read by the constructor and later by updatePlayState, onDataBound and onClick.
     * Modes 5 and 7 do no setup in the constructor, which leaves the initViews defaults in place.
     */
    public static final int MODE_DOWNLOAD = 0;
    public static final int MODE_SET_DEFAULT = 1;
    public static final int MODE_DIY_ADD = 2;
    public static final int MODE_VIP = 3;
    public static final int MODE_COLLECT_DELETE = 4;
    public static final int MODE_RESERVED_5 = 5;
    public static final int MODE_SELECT = 6;
    public static final int MODE_RESERVED_7 = 7;
    private ImageView playButton;
    private ImageView newTag;
    private TextView hotView;
    private ImageView vipTag;
    private TextView crbtTag;
    private ImageView downloadButton;
    private ImageView deleteButton;
    private ImageView diyAddButton;
    private TextView rankView;
    private TextView nameView;
    private TextView singerView;
    private TextView systemPresentedView;
    private TextView setDefaultView;
    private TextView updateView;
    private TextView selectView;
    private TextView shareView;
    /**
     * Owning list, used to supply the page name passed to event reports, dialogs and the ringtone
     * setter.
     */
    private RingListView listView;
    private RelativeLayout itemLayout;
    private TextView setView;
    /**
     * Read after construction to decide CRBT tag visibility, the NEW tag, the collect request flag
     * and the set-button event page.
     */
    private int viewType = MODE_DOWNLOAD;
    private TextView timeView;
    private TextView collectView;
    /**
     * Created anew for each confirmed default-CRBT request and shared by that request's callbacks,
     * each of which dismisses it.
     */
    private ProgressDialog progressDialog;

    /**
     * This constructor leaves viewType at MODE_DOWNLOAD but runs no mode switch, so the download
     * button stays hidden as initViews left it.
     */
    public RingItemHolder(View itemView, RingListView listView) {
        super(itemView);
        this.listView = listView;
    }

    public RingItemHolder(View itemView, int type, RingListView listView) {
        super(itemView);
        this.listView = listView;
        this.viewType = type;
        // The switch relies on the view fields already being assigned when super(itemView)
        // returns; otherwise each branch would dereference null. Each branch adjusts visibility on
        // top of what initViews hid. For example, MODE_DIY_ADD only reveals the add button, so
        // download and delete stay hidden.
        switch (type) {
            case MODE_DOWNLOAD:
                downloadButton.setVisibility(View.VISIBLE);
                diyAddButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                break;
            case MODE_SET_DEFAULT:
                deleteButton.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.GONE);
                diyAddButton.setVisibility(View.GONE);
                // The vipTag and newTag choices made in this switch are overwritten on each bind,
                // because onDataBound sets both from the data.
                vipTag.setVisibility(View.GONE);
                singerView.setVisibility(View.GONE);
                systemPresentedView.setVisibility(View.GONE);
                setDefaultView.setVisibility(View.VISIBLE);
                break;
            case MODE_DIY_ADD:
                diyAddButton.setVisibility(View.VISIBLE);
                break;
            case MODE_VIP:
                vipTag.setVisibility(View.VISIBLE);
                updateView.setVisibility(View.GONE);
                newTag.setVisibility(View.GONE);
                break;
            case MODE_COLLECT_DELETE:
                downloadButton.setVisibility(View.VISIBLE);
                diyAddButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                // In this mode the collect view acts as a delete. onClick then sends flag 0
                // instead of 1 and handles success differently.
                collectView.setText("删除");
                break;
            case MODE_RESERVED_5:
                break;
            case MODE_SELECT:
                vipTag.setVisibility(View.VISIBLE);
                updateView.setVisibility(View.GONE);
                selectView.setVisibility(View.VISIBLE);
                newTag.setVisibility(View.GONE);
                break;
            case MODE_RESERVED_7:
                break;
        }
    }

    @Override
    protected void initViews() {
        playButton = findView(R.id.iv_play);
        newTag = findView(R.id.iv_isnew);
        hotView = findView(R.id.tv_hot);
        vipTag = findView(R.id.iv_isvip);
        crbtTag = findView(R.id.tv_crbt);
        downloadButton = findView(R.id.iv_download);
        deleteButton = findView(R.id.iv_delete);
        diyAddButton = findView(R.id.iv_diy_add);
        rankView = findView(R.id.tv_rank);
        singerView = findView(R.id.tv_ring_singer);
        nameView = findView(R.id.tv_ring_name);
        systemPresentedView = findView(R.id.tv_system_presented);
        setDefaultView = findView(R.id.tv_set_default);
        updateView = findView(R.id.tv_update_ring);
        selectView = findView(R.id.tv_select_ring);
        shareView = findView(R.id.tv_share);
        setView = findView(R.id.tv_set);
        itemLayout = findView(R.id.ic_item);
        timeView = findView(R.id.tv_time);
        collectView = findView(R.id.tv_collect);
        // The hot count is a random number from 0 to 999, chosen once per holder here rather than
        // taken from the ring data, so rebinding does not change it.
        Random random = new Random();
        hotView.setText(random.nextInt(1000) + "");

        setView.setOnClickListener(this);
        crbtTag.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        diyAddButton.setOnClickListener(this);
        setDefaultView.setOnClickListener(this);
        updateView.setOnClickListener(this);
        selectView.setOnClickListener(this);
        playButton.setOnClickListener(this);
        shareView.setOnClickListener(this);
        collectView.setOnClickListener(this);

        // Hidden by default; only the constructor's mode switch reveals any of these three
        // buttons.
        downloadButton.setVisibility(View.GONE);
        diyAddButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
    }

    @Override
    protected void onDataBound() {
        // Rank is one-based: position 0 shows "1".
        rankView.setText((position + 1) + "");
        nameView.setText(data.getName());
        singerView.setText(data.getSonger());
        // The NEW tag needs isnew equal to 1 and is never shown in MODE_SET_DEFAULT.
        newTag.setVisibility(data.getIsnew() == 1 && viewType != MODE_SET_DEFAULT ? View.VISIBLE : View.GONE);
        // playtime is turned into its decimal string for formatDuration, so a value of 125 shows
        // as 2分5秒.
        timeView.setText(formatDuration("" + data.getPlaytime()));
        // Any nonzero iscrbt shows the VIP tag, whatever the constructor's mode did.
        vipTag.setVisibility(data.getIscrbt() != 0 ? View.VISIBLE : View.GONE);

        //更新播放状态图标
        if (PlayerManager.getInstance().isPlaying()) {
            // Only the row whose ringid equals the playing entity's ringid is marked as playing;
            // every other row is shown as stopped.
            boolean isSame = PlayerManager.getInstance().getCurrentEntity().getRingid().equals(data.getRingid());
            updatePlayState(isSame);
        } else
            updatePlayState(false);
    }


    /**
     * Ready only when both ids are non-empty and springid is exactly 32 or 12 characters long. For
     * example, a 20-character springid hides the CRBT tag.
     */
    private boolean isCrbtReady(String ringid, String springid) {
        return !TextUtils.isEmpty(ringid)
                && !TextUtils.isEmpty(springid)
                && (springid.length() == 32 || springid.length() == 12);
    }

    /**
     * Posts the update through ToastUtil.runOnUiThread, so callers on any thread can use it.
     * Playing shows the play button and itemLayout and hides the rank; not playing does the
     * reverse and shows the rank.
     */
    public void updatePlayState(final boolean isPlaying) {
        ToastUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // In MODE_COLLECT_DELETE the CRBT tag keeps whatever visibility it already has;
                // other modes recompute it from isCrbtReady on each call.
                if (viewType != MODE_COLLECT_DELETE)
                    crbtTag.setVisibility(isCrbtReady(data.getRingid(), data.getSpringid()) ? View.VISIBLE : View.GONE);

                if (isPlaying) {
                    playButton.setVisibility(View.VISIBLE);
                    rankView.setVisibility(View.GONE);
                    playButton.setImageResource(R.drawable.home_btn_play);
                    itemLayout.setVisibility(View.VISIBLE);
                } else {
                    playButton.setVisibility(View.GONE);
                    rankView.setVisibility(View.VISIBLE);
                    playButton.setImageResource(R.drawable.home_btn_stop);
                    itemLayout.setVisibility(View.GONE);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Without a network, every tap on the row, play and share included, is ignored with no
        // feedback.
        if (!NetworkUtils.isNetworkAvailable())
            return;

        switch (v.getId()) {
            case R.id.iv_play:
                // Any playing ring is stopped, even one from a different row; this row's ring
                // starts only when nothing is playing.
                if (PlayerManager.getInstance().isPlaying()) {
                    PlayerManager.getInstance().stop();
                    playButton.setImageResource(R.drawable.home_btn_stop);
                } else {
                    PlayerManager.getInstance().play(data);
                    playButton.setImageResource(R.drawable.home_btn_play);
                }
                return;
            case R.id.tv_collect:
                // getUser(true) is dereferenced directly, so it must return a user; login is
                // judged here only by an empty mobile number.
                String number = UserStateManager.getInstance().getUser(true).getMobile();
                // The like event is reported before the login check, so it is sent even when no
                // request follows.
                EventReporter.getInstance().reportEventWithDetails("click_single_like", listView.getPageName(), data.getRingid() + "|" + data.getName() + "|" + data.getSonger());
                if (TextUtils.isEmpty(number)) {
                    ToastUtil.showToast("只有登录以后才能收藏哦!");
                    return;
                }
                // The last argument to buildParams is 0 in MODE_COLLECT_DELETE and 1 otherwise, so
                // the same request either deletes or adds.
                new CollectRingRequest().execute(new DisposableObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((ResponseEntity) o);
                    }

                    public void handleResponse(ResponseEntity entity) {
                        // Only a success reaches onNext (the server's failures arrive as errors,
                        // whose message is shown).
                        if (viewType == MODE_COLLECT_DELETE) {
                            ToastUtil.showToast("删除成功");
                            // After a delete, a SpacerBean is posted on RxBus for its subscribers
                            // and the shared player is reset.
                            RxBus.getInstance().post(new SpacerBean());
                            PlayerManager.getInstance().reset();
                        } else
                            ToastUtil.showToast("已经添加到我的收藏,并且缓存至本地");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures show the throwable's message as a toast.
                        ToastUtil.showToast(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                }, CollectRingRequest.buildParams(data.getRingid(), number, viewType == MODE_COLLECT_DELETE ? 0 : 1));

                break;
            case R.id.tv_crbt:
                // isLoggedIn(true) gates the CRBT flow; when it returns false the tap does nothing
                // further here.
                if (!UserStateManager.getInstance().isLoggedIn(true))
                    return;
                String number1 = UserStateManager.getInstance().getUser(true).getMobile();
                String ringid = data.getRingid();
                String springid = data.getSpringid();
                // The CRBT setup is dispatched first. The event is then reported with the fixed
                // page label 设铃页 instead of the list's page name.
                RingtoneSetter.getInstance().dispatchSetRing(getContext(), ringid, springid, number1, listView.getPageName(), data.getName());
                EventReporter.getInstance().reportEventWithDetails("doSetRing", "设铃页", ringid + "|" + data.getName() + "|" + data.getSonger());
                break;
            case R.id.tv_select_ring:
                // Downloads and sets the ring through RingtoneSetter, passing the literal 4 and
                // true, and then reports the cut event.
                RingtoneSetter.getInstance().downloadAndSetRing(getContext(), data.getRingid(), data.getName(), listView.getPageName(), 4, true);

                EventReporter.getInstance().reportEventWithDetails("click_single_cut", listView.getPageName(), data.getRingid() + "|" + data.getName() + "|" + data.getSonger());
                break;
            case R.id.tv_set:
                data.getIslike();
                new SetRingDialog(getContext(), data.getRingid(), data.getName(), listView.getPageName()).show();
                // The event page is fixed to 我的单曲点赞页 in MODE_COLLECT_DELETE and comes from the
                // list otherwise.
                EventReporter.getInstance().reportEventWithDetails("click_single_set_btn", viewType == MODE_COLLECT_DELETE ? "我的单曲点赞页" : listView.getPageName(), data.getRingid() + "|" + data.getName() + "|" + data.getSonger());

                break;
            case R.id.tv_set_default:
                if (!UserStateManager.getInstance().isLoggedIn(true))
                    return;
                // These values are captured into finals for the confirm callback, which runs only
                // after the user presses the prompt's right button.
                final String mobile = UserStateManager.getInstance().getUser(true).getMobile();
                final String ringid1 = data.getRingid();
                final String springid1 = data.getSpringid();
                final String sourceid = data.getSourceid();
                final String ringName = data.getName();
                PromptDialog.Builder promptBuilder = new PromptDialog.Builder(getContext());
                promptBuilder.setContent("确定设置为当前默认彩铃吗？");
                promptBuilder.setRightListener(new PromptDialog.OnRightClickListener() {
                    @Override
                    public void onRightClick(View v) {
                        // When getPhoneType returns 2, the default-CRBT request goes to
                        // SetCrbtService behind a cancelable progress dialog. Any other value
                        // hands off to RingtoneSetter.setRing with springid and sourceid.
                        if (PhoneUtils.getInstance().getPhoneType(mobile) == 2) {
                            progressDialog = new ProgressDialog(getContext());
                            progressDialog.setCancelable(true);
                            progressDialog.setMessage("努力加载中，请稍后");
                            progressDialog.show();
                            new SetCrbtService().execute(new DisposableObserver() {
                                @Override
                                public void onNext(Object o) {
                                    handleResult((ResultEntity) o);
                                }

                                public void handleResult(ResultEntity entity) {
                                    Logger.e("ResultEntity===>" + entity);
                                    // Result code 1 shows a success dialog and posts a TextBean
                                    // carrying the ring name on RxBus. Codes 1003, 1004, 1006,
                                    // 1007 and 1008 each show their own string resource; any other
                                    // code shows nothing.
                                    if (entity.getRes() == 1) {
                                        PromptDialog.Builder builder = new PromptDialog.Builder(getContext());
                                        builder.setTitle("最亲爱的VIP会员");
                                        builder.setContent("恭喜您，默认彩铃设置成功，12小时内生效，请耐心等待哈~！");
                                        builder.setHideButtons(true);
                                        builder.setRightText("朕知道了");
                                        RxBus.getInstance().post(new TextBean(ringName));
                                        builder.build().show();
                                    } else if (entity.getRes() == 1003) {
                                        ToastUtil.showToast(R.string.set_crbt_buzhichi);
                                    } else if (entity.getRes() == 1004) {
                                        ToastUtil.showToast(R.string.set_crbt_dgsb);
                                    } else if (entity.getRes() == 1006) {
                                        ToastUtil.showToast(R.string.set_crbt_shenhe);
                                    } else if (entity.getRes() == 1007) {
                                        ToastUtil.showToast(R.string.set_crbt_lygq);
                                    } else if (entity.getRes() == 1008) {
                                        ToastUtil.showToast(R.string.set_crbt_bcz);
                                    }
                                    // The progress dialog is dismissed on result, error and
                                    // completion, so it closes whichever callback ends the
                                    // request.
                                    progressDialog.dismiss();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    Logger.e("ResultEntity===>" + e.getMessage());
                                    progressDialog.dismiss();
                                }

                                @Override
                                public void onComplete() {
                                    Logger.e("ResultEntity===>");
                                    progressDialog.dismiss();
                                }
                            }, SetCrbtService.SetDefaultRingParams.create(ringid1));
                        } else {
                            RingtoneSetter.getInstance().setRing(getContext(), springid1, sourceid, mobile, listView.getPageName(), data.getName());
                        }

                    }
                });
                promptBuilder.build().show();
                break;
            case R.id.tv_share:
                // The share dialog gets the share url, name, caller, picture and ring id. It also
                // gets a joined detail string of picpath, name, singer and the event name, with
                // empty first and last fields.
                new ShareDialog(getContext(), data.getShareurl(), data.getName(), data.getCaller(), data.getPicpath(), listView.getPageName()
                        , data.getRingid()
                        , "click_single_share"
                        , EventReporter.joinFields("", data.getPicpath(), data.getName(), data.getSonger(), "click_single_share", "")).show();
                break;
            case R.id.tv_update_ring:
                PromptDialog.Builder builder = new PromptDialog.Builder(getContext());
                builder.setRightListener(new PromptDialog.OnRightClickListener() {
                    @Override
                    public void onRightClick(View v) {
                    }
                });
                builder.build().show();
                break;
        }
    }

    /**
     * Treats sumTime as a whole number of seconds and returns minutes and seconds with Chinese
     * unit suffixes. Under 60 only seconds are given, so "45" yields 45秒, "60" yields 1分0秒 and
     * "125" yields 2分5秒. A non-numeric string makes parseLong throw NumberFormatException.
     */
    public String formatDuration(String sumTime) {
        String minutetime = "";
        String secondtime = "";
        minutetime = Long.parseLong(sumTime) / 60 + "";
        secondtime = Long.parseLong(sumTime) % 60 + "秒";
        if (minutetime.equals("0")) {
            return secondtime;
        }
        minutetime += "分";
        return minutetime + secondtime;
    }
}
