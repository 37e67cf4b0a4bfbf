/*
 * Builds the "mine" tab: a header bound from UserStateManager, a VIP area listing the user's
 * ring-back tones, a non-VIP area, entry rows that open other screens, and a likes section loaded
 * on demand. bindUser is the single place that maps the user state onto the views, and it runs on
 * view creation, on resume, when the tab is shown again and after each reload of the user.
 * EventBus events (registered from onCreate to onDestroy) and an RxBus SpacerBean subscription
 * (from onCreateView to onDestroyView) trigger reloads. Each network task is held in a field so it
 * can be cancelled before a new one starts and when the view is destroyed.
 */
package com.elmevia.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elmevia.R;
import com.elmevia.adapter.SubjectAdapter;
import com.elmevia.bean.BizEvent;
import com.elmevia.bean.RxBus;
import com.elmevia.bean.SpacerBean;
import com.elmevia.data.entity.DataEntity;
import com.elmevia.data.entity.RingEntity;
import com.elmevia.data.entity.RingListDataEntity;
import com.elmevia.data.entity.LikedPartEntity;
import com.elmevia.holder.mine.LoginedHolder;
import com.elmevia.holder.mine.NonVIPContentHolder;
import com.elmevia.holder.mine.VIPContentHolder;
import com.elmevia.manager.EventReporter;
import com.elmevia.manager.LoginHelper;
import com.elmevia.manager.UserStateManager;
import com.elmevia.request.EntityTask;
import com.elmevia.request.RingListTask;
import com.elmevia.request.UserInfoSyncLoader;
import com.elmevia.request.UserLikeRingTask;
import com.elmevia.ui.activity.AboutActivity;
import com.elmevia.ui.activity.ChangeActivity;
import com.elmevia.ui.activity.ChangeMobileActivity;
import com.elmevia.ui.activity.HelpActivity;
import com.elmevia.ui.activity.MessageActivity;
import com.elmevia.ui.activity.MyDiyActivity;
import com.elmevia.ui.activity.MyringActivity;
import com.elmevia.ui.activity.OpenBizActivity;
import com.elmevia.ui.activity.RingTypeActivity;
import com.elmevia.ui.view.listview.UserLikeListView;
import com.elmevia.util.PhoneUtils;
import com.elmevia.util.SpUtil;
import com.elmevia.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;

/**
 * 我的：登录头部（LoginedHolder），VIP / 非VIP内容区，各入口和我的点赞。
 * The header is bound from UserStateManager whenever the tab shows; after the login and opening
 * flows post their BizEvent, the user is loaded again (UserInfoSyncLoader) and then bound.
 */
public class NewMineFragment extends Fragment implements View.OnClickListener {
    private LoginedHolder loginedHolder;
    private ImageView avatarView;
    private VIPContentHolder vipHolder;
    private NonVIPContentHolder nonVipHolder;
    private View vipContent;
    private View nonVipContent;
    private LinearLayout likeLayout;
    private View likeEmpty;
    /**
     * The current user reload; onBizEvent cancels it before starting another, so only the latest
     * answer binds.
     */
    private UserInfoSyncLoader loader;
    /**
     * Made once and reused by every loadRingList call.
     */
    private RingListTask ringListTask;
    /**
     * Replaced on each toggleLikes; the old one is cancelled first.
     */
    private EntityTask likeTask;
    private UserLikeListView likeRingList;
    /**
     * One instance reused by loadRingList callers, cancelled before each execute.
     */
    private UserLikeRingTask likeRingTask = new UserLikeRingTask();
    /**
     * Subscription created in onCreateView and disposed in onDestroyView, so each view has exactly
     * one.
     */
    private Disposable likeRingRemoved;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life, longer than its view, so events posted while
        // the view is gone are still received.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_mine, container, false);
        loginedHolder = new LoginedHolder(view.findViewById(R.id.ll_mine_header), getActivity());
        loginedHolder.initLoginCallback();
        avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
        vipContent = view.findViewById(R.id.ll_vip_content);
        nonVipContent = view.findViewById(R.id.ll_non_vip_content);
        vipHolder = new VIPContentHolder(vipContent);
        likeLayout = (LinearLayout) view.findViewById(R.id.ll_my_like);
        likeEmpty = view.findViewById(R.id.tv_like_empty);
        likeRingList = (UserLikeListView) view.findViewById(R.id.lv_like_ring);
        likeRingList.setEmptyView(view.findViewById(R.id.tv_like_ring_empty));
        likeRingList.setPageName(EventReporter.PageNames.mySingleLikePage);
        // a row's 收藏 removes its ring from the collection, then posts a SpacerBean
        likeRingRemoved = RxBus.getInstance().toObservable(SpacerBean.class).subscribe(new Consumer<SpacerBean>() {
            @Override
            public void accept(SpacerBean bean) {
                loadLikeRings();
            }
        });
        // Each of these ids is routed to onClick; an id handled there but left out here never
        // receives a click.
        int[] entries = {R.id.iv_avatar, R.id.tv_upgrade, R.id.tv_my_crbt, R.id.tv_my_ring_tone, R.id.tv_my_sms_ring,
                R.id.tv_my_alarm, R.id.tv_my_cut, R.id.tv_my_record, R.id.tv_my_like, R.id.tv_msg, R.id.tv_help, R.id.tv_about};
        for (int id : entries) {
            view.findViewById(id).setOnClickListener(this);
        }
        // Binds whatever UserStateManager already holds, before any reload finishes.
        bindUser();
        // No number bound yet: the operator's one-tap sign-in is tried once, its answer goes to
        // the header's callback.
        if (!UserStateManager.getInstance().hasMobile()) {
            LoginHelper.loginByToken(getActivity(), loginedHolder.loginCallback);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        bindUser();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Showing and hiding tabs does not pass through onResume, so the header is bound again
            // here when the tab comes back.
            bindUser();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels every pending task so no answer reaches the views of this destroyed view.
        if (loader != null) {
            loader.cancel();
        }
        if (ringListTask != null) {
            ringListTask.cancel();
        }
        if (likeTask != null) {
            likeTask.cancel();
        }
        likeRingTask.cancel();
        likeRingRemoved.dispose();
        // a view made again gets a holder of its own in bindUser
        if (nonVipHolder != null) {
            nonVipHolder.release();
            nonVipHolder = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * An open request (operate type 2) posted while this tab is on screen comes from its own
     * header, which starts the flow itself; one posted from another screen (the profile's
     * upgrade) is started here. The login's event (operate type 0) only starts the bind, whose
     * own end event follows; every other event ends a login or opening: the user is loaded again
     * and the header bound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBizEvent(BizEvent event) {
        if (event.getOperateType() == 2 && !isResumed()) {
            OpenBizActivity.start(getActivity(), event.getPhone(), 2, event.getPageType());
            return;
        }
        if (event.getOperateType() == 0) {
            return;
        }
        // Only one reload runs at a time; a newer event replaces the older one.
        if (loader != null) {
            loader.cancel();
        }
        loader = new UserInfoSyncLoader();
        loader.execute(new DisposableObserver<Object>() {
            @Override
            public void onNext(Object o) {
            }

            @Override
            public void onError(Throwable e) {
                // A failed reload still binds, using the state already held.
                bindUser();
            }

            @Override
            public void onComplete() {
                // Only a completed reload marks the user as connected before binding.
                UserStateManager.getInstance().setConnected(true);
                bindUser();
            }
        }, null);
    }

    /**
     * Binds the header and, for a logged-in user, the VIP content (the user's ring-back tones) or
     * the non-VIP content.
     */
    private void bindUser() {
        if (loginedHolder == null) {
            return;
        }
        // the avatar picked or taken in ChangeActivity
        Bitmap avatar = SpUtil.getString("avatar") == null ? null : BitmapFactory.decodeFile(SpUtil.getString("avatar"));
        if (avatar != null) {
            avatarView.setImageBitmap(avatar);
        }
        UserStateManager manager = UserStateManager.getInstance();
        // LoginedHolder reads the user's mobile in either state, so with no user only the
        // not-logged-in part is shown.
        if (manager.getUser(false) == null) {
            loginedHolder.showNotLoggedIn();
        } else {
            loginedHolder.bindData(manager.isLoggedIn(false));
        }
        boolean loggedIn = manager.isLoggedIn(false);
        // Example: logged in and VIP shows only the VIP area; logged in but not VIP shows only the
        // non-VIP area; not logged in hides both.
        boolean vip = loggedIn && manager.isVip();
        vipContent.setVisibility(vip ? View.VISIBLE : View.GONE);
        nonVipContent.setVisibility(loggedIn && !vip ? View.VISIBLE : View.GONE);
        if (vip) {
            // The ring list is queried again on every bind while the user is a VIP.
            loadRingList();
        } else if (loggedIn && nonVipHolder == null) {
            // Created once per view; onDestroyView releases it and sets it back to null, so the
            // next view gets a new holder here.
            nonVipHolder = new NonVIPContentHolder(nonVipContent);
        }
    }

    /**
     * A query still waiting for the operator's page is kept: its answer binds the list, while a
     * second one sent meanwhile is answered WEBVIEW_LOADING and dropped.
     */
    private void loadRingList() {
        if (ringListTask == null) {
            ringListTask = new RingListTask();
        }
        ringListTask.execute(new DisposableObserver<RingListDataEntity>() {
            @Override
            public void onNext(final RingListDataEntity data) {
                // The holder's views are bound through ToastUtil.runOnUiThread rather than
                // directly from onNext.
                ToastUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        vipHolder.bindData(data.getList());
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        }, RingListTask.RingListParams.create(PhoneUtils.getInstance().getPhoneType(UserStateManager.getInstance().getUser(false).getMobile())));
    }

    /**
     * 我的点赞：the rings the user's number collected and the subjects it liked, shown under the
     * entry; a second tap hides them.
     */
    private void toggleLikes() {
        // When the section is open, a tap only closes it and sends no request.
        if (likeLayout.getVisibility() == View.VISIBLE) {
            likeLayout.setVisibility(View.GONE);
            return;
        }
        if (likeTask != null) {
            likeTask.cancel();
        }
        // Users with no bound number query with an empty string.
        String mobile = UserStateManager.getInstance().hasMobile() ? UserStateManager.getInstance().getUser(false).getMobile() : "";
        likeTask = new EntityTask();
        likeTask.execute(new DisposableObserver<DataEntity<LikedPartEntity>>() {
            @Override
            public void onNext(DataEntity<LikedPartEntity> data) {
                // The liked subjects are rebuilt as rows below likeEmpty.
                showLikes(data.getList());
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showToast(e.getMessage());
            }

            @Override
            public void onComplete() {
            }
        }, EntityTask.EntityParams.create(mobile, 1));
        // The collected rings are loaded alongside the subjects, through their own task.
        loadLikeRings();
    }

    /** The collected rings of the user's number; a user with no number has none. */
    private void loadLikeRings() {
        likeRingTask.cancel();
        // With no number, the list is cleared to its empty view and no request is sent.
        if (!UserStateManager.getInstance().hasMobile()) {
            likeRingList.setData(null);
            return;
        }
        likeRingTask.execute(new DisposableObserver<DataEntity<RingEntity>>() {
            @Override
            public void onNext(DataEntity<RingEntity> data) {
                likeRingList.setData(data.getList());
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        }, UserStateManager.getInstance().getUser(false).getMobile());
    }

    private void showLikes(List<LikedPartEntity> subjects) {
        // Rows are added as views, since a list view inside this scroll view would show one row.
        int first = likeLayout.indexOfChild(likeEmpty) + 1;
        likeLayout.removeViews(first, likeLayout.getChildCount() - first);
        SubjectAdapter adapter = new SubjectAdapter(subjects, getActivity());
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is created with no view to reuse, so every open rebuilds all rows.
            likeLayout.addView(adapter.getView(i, null, likeLayout));
        }
        // likeEmpty shows only when the list is empty, and the section is made visible either way.
        likeEmpty.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        likeLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Stays null for the likes entry and any id not handled, so nothing is started and only
        // that case reports its own event.
        Intent intent = null;
        String event = null;
        switch (v.getId()) {
            case R.id.iv_avatar:
                intent = new Intent(getActivity(), ChangeActivity.class);
                event = "click_take_photo";
                break;
            case R.id.tv_upgrade:
                intent = new Intent(getActivity(), ChangeMobileActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("login", getString(R.string.upgrade_VIP));
                event = "click_upgrade_button";
                break;
            case R.id.tv_my_crbt:
                intent = new Intent(getActivity(), MyringActivity.class);
                event = "click_my_crbt";
                break;
            case R.id.tv_my_ring_tone:
            case R.id.tv_my_sms_ring:
            case R.id.tv_my_alarm:
                intent = new Intent(getActivity(), RingTypeActivity.class);
                // Ring tone maps to TYPE_RINGTONE, SMS ring to TYPE_NOTIFICATION and alarm to
                // TYPE_ALARM; ring tone and SMS ring report the same event.
                intent.putExtra("type", v.getId() == R.id.tv_my_ring_tone ? RingtoneManager.TYPE_RINGTONE
                        : v.getId() == R.id.tv_my_sms_ring ? RingtoneManager.TYPE_NOTIFICATION : RingtoneManager.TYPE_ALARM);
                event = v.getId() == R.id.tv_my_alarm ? "click_my_alarm" : "click_my_ring_tone";
                break;
            case R.id.tv_my_cut:
            case R.id.tv_my_record:
                intent = new Intent(getActivity(), MyDiyActivity.class);
                // Page 0 shows the cuts and page 1 the recordings, as MyReadFragment's getIndex
                // shows.
                intent.putExtra("item", v.getId() == R.id.tv_my_cut ? 0 : 1);
                event = v.getId() == R.id.tv_my_cut ? "click_my_diy" : "click_make_diy_ring";
                break;
            case R.id.tv_my_like:
                toggleLikes();
                EventReporter.getInstance().reportEventWithLabel("click_my_like", EventReporter.PageNames.minePage);
                break;
            case R.id.tv_msg:
                intent = new Intent(getActivity(), MessageActivity.class);
                event = "click_msg_button";
                break;
            case R.id.tv_help:
                intent = new Intent(getActivity(), HelpActivity.class);
                event = "click_help_button";
                break;
            case R.id.tv_about:
                intent = new Intent(getActivity(), AboutActivity.class);
                event = "click_system_settings";
                break;
        }
        // The event is reported only after an activity has been started.
        if (intent != null) {
            startActivity(intent);
            EventReporter.getInstance().reportEventWithLabel(event, EventReporter.PageNames.minePage);
        }
    }
}
