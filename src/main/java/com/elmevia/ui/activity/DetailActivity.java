/*
 * Hosts one ring-list page whose kind comes from the "type" extra: ten daily picks, constellation,
 * rank, subject, or classify lists, each with its own header. initData reads the extras, initViews
 * starts the DetailPresenter request chosen by pageType, and the presenter answers through the
 * HomeView callbacks. Those callbacks inflate a header holder, fill the DetailRingListView and
 * complete the title and share fields. Title, share and like state live in shared fields that the
 * callbacks, the RxBus subscription made in createContentView and onClick all read or overwrite.
 * Pull-to-refresh and load-more retries go back to the presenter according to pageType.
 */
package com.elmevia.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;

import com.elmevia.R;
import com.elmevia.bean.LevelBean;
import com.elmevia.bean.RxBus;
import com.elmevia.callback.HomeView;
import com.elmevia.data.entity.ConstellationContentDataEntity;
import com.elmevia.data.entity.DayRecommendDataEntity;
import com.elmevia.data.entity.PartEntity;
import com.elmevia.data.entity.ResponseEntity;
import com.elmevia.data.entity.RingEntity;
import com.elmevia.data.entity.RingListDataEntity;
import com.elmevia.dialog.ShareDialog;
import com.elmevia.holder.BaseHolder;
import com.elmevia.holder.LoadMoreHolder;
import com.elmevia.holder.detail.ClassifyHeaderHolder;
import com.elmevia.holder.detail.ConstellationHeaderHolder;
import com.elmevia.holder.detail.DayRecommendHolder;
import com.elmevia.holder.detail.RankHeaderHolder;
import com.elmevia.holder.detail.SubjectHeaderHolder;
import com.elmevia.manager.EventReporter;
import com.elmevia.manager.UserStateManager;
import com.elmevia.presenter.DetailPresenter;
import com.elmevia.request.BaseTask;
import com.elmevia.request.LikeRequest;
import com.elmevia.ui.view.listview.DetailRingListView;
import com.elmevia.ui.widget.PageContainer;
import com.elmevia.util.ImageLoader;
import com.elmevia.util.Logger;
import com.elmevia.util.ToastUtil;
import com.umeng.socialize.UMShareAPI;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

public class DetailActivity extends BaseLoadDataActivity implements View.OnClickListener, HomeView, LoadMoreHolder.OnLoadMoreRetryListener {

    /**
     * Values of the "type" extra. TYPE_LIKED appears only in buildPageName, and initViews has no
     * case for it.
     */
    public static final int TYPE_DAY_RECOMMEND_TEN = 0;
    public static final int TYPE_CONSTELLATION = 1;
    public static final int TYPE_RANK = 2;
    public static final int TYPE_SUBJECT = 3;
    public static final int TYPE_CLASSIFY = 4;
    public static final int TYPE_CLASSIFY_DETAIL = 5;
    public static final int TYPE_LIKED = 6;

    /**
     * Read from "type", and -1 when that extra is missing.
     */
    private int pageType;
    /**
     * Holds the "data" parcelable. It is cast to DayRecommendDataEntity for TYPE_DAY_RECOMMEND_TEN
     * and to PartEntity for the rank, subject and classify types.
     */
    private Object dataObject;
    /**
     * Holds the "key" extra, used as the constellation request key and as that page's first title.
     */
    private String pageKey;
    /**
     * Starts as the "lid" extra and is replaced by the subject pid in initViews. Share and like
     * requests use this id.
     */
    private String pageId;

    private PtrClassicFrameLayout ptrFrame;
    private DetailRingListView ringListView;
    private BaseHolder headerHolder;
    private View headerView;
    protected BaseTask adapter;
    private TextView editorText;
    private String editorName;
    private ImageView backButton;

    private TextView topBarTitleText;
    private ImageView shareButton;
    private ImageView likeButton;

    private String pageTitle;
    private String shareImageUrl;
    private String shareUrl;
    private String summary;
    private DetailPresenter presenter;
    /**
     * 0 means not liked and any other value means liked. It is set from RxBus deliveries and
     * flipped after a successful like request.
     */
    private int likeState;
    private View topBar;
    private Disposable ringListDisposable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops bus posts that arrive after destruction from reaching this activity's
        // views.
        if (ringListDisposable != null) {
            ringListDisposable.dispose();
        }
    }

    @Override
    protected void onRetry() {
        // Returns to LOADING and reruns initViews, which builds a new presenter and sends the
        // request again.
        setPageListener(PageContainer.PageState.LOADING);
        initViews();
    }

    @Override
    protected void initViews() {
        presenter = new DetailPresenter(this, this);
        // Types without a case, such as TYPE_LIKED or -1, create a presenter but request nothing.
        switch (pageType) {
            case TYPE_DAY_RECOMMEND_TEN:
                final DayRecommendDataEntity dataEntity = (DayRecommendDataEntity) dataObject;
                // The ten-pick data is already complete in the intent, so the page shows it
                // directly without a request.
                presenter.start();
                // 标题+分享信息
                pageTitle = dataEntity.getTentitle();
                shareImageUrl = dataEntity.getTenshartpic();
                shareUrl = dataEntity.getTenshare();
                setPageListener(PageContainer.PageState.SUCCESS);
                showDayRecommend(dataEntity);

                break;

            case TYPE_CONSTELLATION:
                presenter.start();
                presenter.loadRingList(pageKey);
                // Serves as a placeholder title until showConstellation replaces it with the name
                // returned in the response.
                pageTitle = pageKey;
                break;
            case TYPE_RANK:
                final PartEntity partEntity = (PartEntity) dataObject;
                pageTitle = partEntity.getName();
                shareImageUrl = partEntity.getShareurlpic();
                shareUrl = partEntity.getShareurl();
                summary = partEntity.getSummary();
                presenter.start();
                presenter.loadRankData(partEntity.getPid());
                break;
            case TYPE_SUBJECT:
                {
                    final PartEntity entity = (PartEntity) dataObject;
                    pageTitle = entity.getName();
                    shareImageUrl = entity.getShareurlpic();
                    shareUrl = entity.getShareurl();
                    summary = entity.getSummary();
                    // Storing the pid lets share and like requests refer to this subject.
                    pageId = entity.getPid();
                    presenter.start();
                    presenter.loadSubjectList(entity.getPid());
                    break;
                }
            case TYPE_CLASSIFY:
            case TYPE_CLASSIFY_DETAIL:
                {
                    final PartEntity entity = (PartEntity) dataObject;
                    pageTitle = entity.getName();
                    shareImageUrl = entity.getPicpath();
                    shareUrl = entity.getShareurl();
                    summary = entity.getSummary();
                    presenter.start();
                    // Both classify variants share this branch, and pageType tells the presenter
                    // which one to load.
                    presenter.loadClassifyList(entity, pageType);
                    break;
                }
        }
    }

    @Override
    protected View createContentView() {
        // The layout brings its own top bar, so the default one is hidden. The error callbacks
        // bring it back through showTopBar.
        hideTopBar();

        View layoutView = View.inflate(this, R.layout.activity_detail, null);
        ptrFrame = findChildView(layoutView, R.id.ptr_frame);
        ringListView = findChildView(layoutView, R.id.lv_ring_list);

        topBar = findChildView(layoutView, R.id.rl_top_bar);
        backButton = findChildView(layoutView, R.id.iv_back);
        topBarTitleText = findChildView(layoutView, R.id.tv_title);
        shareButton = findChildView(layoutView, R.id.iv_share);
        likeButton = findChildView(layoutView, R.id.iv_like);

        // Shows pageTitle as it stands now. Later callbacks or RxBus deliveries may change the
        // text.
        topBarTitleText.setText(pageTitle);
        topBarTitleText.setVisibility(View.VISIBLE);

        ringListView.setOnLoadMoreDataListener(this);

        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);

        // For subject pages, buildPageName also makes the like button visible.
        ringListView.setPageName(buildPageName());
        enablePullRefresh(ptrFrame);

        // Every RingListDataEntity posted on RxBus overwrites the like state, share link, share
        // image and top-bar title. Integer.parseInt throws NumberFormatException when list_islike
        // is null or not numeric.
        ringListDisposable = RxBus.getInstance().toObservable(RingListDataEntity.class).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                bindRingList((RingListDataEntity) o);
            }

            public void bindRingList(RingListDataEntity entity) throws Exception {
                likeState = Integer.parseInt(entity.getList_islike());
                shareUrl = entity.getList_url();
                shareImageUrl = entity.getList_urlpic();
                topBarTitleText.setText(entity.getList_name());
                // The button's selected state mirrors likeState.
                if (likeState == 0) {
                    likeButton.setSelected(false);
                } else {
                    likeButton.setSelected(true);
                }
            }
        });

        return layoutView;
    }

    @NonNull
    private String buildPageName() {
        String pageName = "";
        switch (pageType) {
            case TYPE_DAY_RECOMMEND_TEN:
                pageName = "日推十首详情页|" + pageTitle;
                break;
            case TYPE_CONSTELLATION:
                pageName = "星座详情页|" + pageTitle;
                break;
            case TYPE_LIKED:
                pageName = "我的点赞页";
                break;
            case TYPE_RANK:
                pageName = "排行详情页|" + pageTitle;
                break;
            case TYPE_SUBJECT:
                pageName = "专题详情页|" + pageTitle;
                likeButton.setVisibility(View.VISIBLE);
                break;
            case TYPE_CLASSIFY:
                pageName = "分类详情页|" + pageTitle;
                break;
        }
        return pageName;
    }

    @Override
    protected void onRefreshBegin(PtrFrameLayout frame) {

        // 只有排行和分类支持下拉刷新

        if (pageType == TYPE_RANK) {
            // Only rank and both classify types reload, and the frame is handed to the presenter.
            // Every other type ignores the pull.
            presenter.refreshRankList(((PartEntity) dataObject).getPid(), frame);

        } else if (pageType == TYPE_CLASSIFY || pageType == TYPE_CLASSIFY_DETAIL) {
            presenter.refreshClassifyList((PartEntity) dataObject, frame, pageType);
        }
    }

    @Override
    protected boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header, ListRefreshHandler listRefreshHandler) {
        // Pull is never allowed for ten picks, constellation or subject pages. For other types it
        // is allowed only while the list is scrolled to the top.
        if (pageType == TYPE_DAY_RECOMMEND_TEN || pageType == TYPE_CONSTELLATION || pageType == TYPE_SUBJECT) {
            return false;
        }
        return listRefreshHandler.isListAtTop(ringListView);
    }

    @Override
    protected void initData() {
        final Intent intent = getIntent();
        if (intent != null) {
            pageType = intent.getIntExtra("type", -1);
            pageKey = intent.getStringExtra("key");
            dataObject = intent.getParcelableExtra("data");
            pageId = intent.getStringExtra("lid");
            editorName = intent.getStringExtra("editer");

            // Without "lid", the method stops after reading the extras. With it, a presenter is
            // created here and that subject list is requested immediately.
            if (TextUtils.isEmpty(pageId)) return;
            presenter = new DetailPresenter(this, this);
            presenter.start();
            presenter.loadSubjectList(pageId);
        }
    }

    @Override
    public void showBannerError(String errorMsg) {

    }

    @Override
    public void showDayRecommend(DayRecommendDataEntity dataEntity) {
        headerView = View.inflate(this, R.layout.holder_day_recomemnd_detail_header_view, null);
        headerHolder = new DayRecommendHolder(headerView);

        // The header is bound before the list data is set and the header is attached.
        headerHolder.bindData(dataEntity);
        ringListView.setData(dataEntity.getList());
        ringListView.addHeaderView(headerView);
    }

    @Override
    public void showConstellation(ConstellationContentDataEntity entity) {
        headerView = View.inflate(this, R.layout.holder_constellation_header, null);
        headerHolder = new ConstellationHeaderHolder(headerView);

        headerHolder.bindData(entity);
        ringListView.setData(entity.getList());
        ringListView.addHeaderView(headerView);

        // Unlike fillMissingInfo, these assignments overwrite the title and share fields with the
        // response values unconditionally.
        pageTitle = entity.getConstellation();
        shareImageUrl = entity.getSharepic();
        shareUrl = entity.getShare();
        summary = entity.getFortune();
        topBarTitleText.setText(pageTitle);
        topBarTitleText.setVisibility(View.VISIBLE);

        ringListView.setPageName("星座详情页|" + pageTitle);
    }

    @Override
    public void showRankError(String message) {
        // When the list fails, the default bar is shown with the page title and a back icon,
        // because the custom top bar was hidden.
        showTopBar(pageTitle); // 显示本页面的标题
    }

    @Override
    public void showRingList(RingListDataEntity ringListDataEntity) {
        // Although this method is named for a ring list, it inflates the rank header and binds it
        // to the original intent object, not to the response.
        headerView = View.inflate(this, R.layout.holder_rank_header_view, null);
        headerHolder = new RankHeaderHolder(headerView);

        headerHolder.bindData(dataObject); // 排行头部利用原数据
        ringListView.setData(ringListDataEntity.getList());
        ringListView.addHeaderView(headerView);

        fillMissingInfo(ringListDataEntity);
    }

    /**
     * Fills only fields that are still empty, so values from the intent take precedence. For
     * example, a PartEntity name kept as pageTitle survives, while an empty summary takes the
     * response's list_content.
     */
    private void fillMissingInfo(RingListDataEntity ringListDataEntity) {
        if (TextUtils.isEmpty(pageTitle)) {
            pageTitle = ringListDataEntity.getList_name();
        }
        if (TextUtils.isEmpty(shareImageUrl)) {
            shareImageUrl = ringListDataEntity.getList_urlpic();
        }
        if (TextUtils.isEmpty(shareUrl)) {
            shareUrl = ringListDataEntity.getList_url();
        }

        if (TextUtils.isEmpty(summary)) {
            summary = ringListDataEntity.getList_content();
        }
    }

    @Override
    public void showNewError(String message) {
        // Shows the default bar only. Unlike showTopBar, it sets no title and no back icon.
        titleBar.setVisibility(View.VISIBLE); // 显示默认标题栏
    }

    @Override
    public void showRefreshedRingList(RingListDataEntity ringListDataEntity) {
        // This callback and showRings add to the current list, while showNewList and showMoreRings
        // replace it through setData.
        ringListView.appendRings(ringListDataEntity.getList());
    }

    @Override
    public void showRings(List<RingEntity> ringEntities) {
        ringListView.appendRings(ringEntities);
    }

    @Override
    public void showTopError(String message) {
        showTopBar(pageTitle);
    }

    @Override
    public void showMoreRingList(RingListDataEntity ringListDataEntity) {
        headerView = View.inflate(this, R.layout.holder_subject_header_view, null);
        headerHolder = new SubjectHeaderHolder(headerView);
        // The editor line sits in the subject header and shows the "editer" extra, or a fixed
        // default name when that extra is empty.
        editorText = findChildView(headerView, R.id.tv_de);

        TextView desc = findChildView(headerView, R.id.tv_detail_desc);
        ImageView image = findChildView(headerView, R.id.iv_detail_header);

        desc.setText(ringListDataEntity.getList_content());
        ImageLoader.getInstance().displayImage(ringListDataEntity.getList_pic(), image);

        List<RingEntity> lists = ringListDataEntity.getList();
        if(!TextUtils.isEmpty(editorName)){
            editorText.setText("一一本期小编："+editorName);
        }else{
            editorText.setText("一一本期小编：阿远小编");
        }

        // The like button is shown once the subject list arrives, the same as buildPageName does
        // for TYPE_SUBJECT.
        likeButton.setVisibility(View.VISIBLE);

        headerHolder.bindData(dataObject);
        ringListView.setData(lists);
        ringListView.addHeaderView(headerView);

        fillMissingInfo(ringListDataEntity);
    }

    @Override
    public void showHotError(String message) {
        showTopBar(pageTitle); // 显示本页面的标题
    }

    @Override
    public void showRefreshedRings(List<RingEntity> ringEntities) {
        ringListView.appendRings(ringEntities);
    }

    @Override
    public void showRankList(RingListDataEntity ringListDataEntity) {
        // Despite its name, this callback inflates the classify header and binds it to the
        // original intent object.
        headerView = View.inflate(this, R.layout.holder_classify_detail_header_view, null);
        headerHolder = new ClassifyHeaderHolder(headerView);

        headerHolder.bindData(dataObject);
        ringListView.setData(ringListDataEntity.getList());
        ringListView.addHeaderView(headerView);

        // The classify-detail variant keeps only the share data that came from the intent.
        if (pageType != TYPE_CLASSIFY_DETAIL) {
            fillMissingInfo(ringListDataEntity);
        }
    }

    @Override
    public void showVipError(String message) {
        showTopBar(pageTitle);
    }

    @Override
    public void showNewList(RingListDataEntity ringListDataEntity) {
        ringListView.setData(ringListDataEntity.getList());
    }

    @Override
    public void showMoreRings(List<RingEntity> ringEntities) {
        // This replaces the whole list, unlike showRings, which appends.
        ringListView.setData(ringEntities);
    }

    @Override
    public void onLoadMoreRetry(LoadMoreHolder loadMoreHolder) {
        // Ten-pick and constellation pages send no request. The holder is only rebound with 2.
        if (pageType == TYPE_DAY_RECOMMEND_TEN) {
            loadMoreHolder.bindData(2);
        } else if (pageType == TYPE_CONSTELLATION) {
            loadMoreHolder.bindData(2);
        } else if (pageType == TYPE_SUBJECT) {
            // Subject, rank and classify retries ask the presenter to load the next part using the
            // PartEntity from the intent.
            presenter.loadMoreSubject(((PartEntity) dataObject).getPid(), loadMoreHolder);
        } else if (pageType == TYPE_RANK) {
            presenter.loadMoreRank(((PartEntity) dataObject).getPid(), loadMoreHolder);
        } else if (pageType == TYPE_CLASSIFY || pageType == TYPE_CLASSIFY_DETAIL) {
            presenter.loadMoreClassify((PartEntity) dataObject, loadMoreHolder, pageType);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 处理第三方回调
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void showCategoryError(String message) {

    }

    @Override
    public void showSearchError(String message) {

    }

    @Override
    public void showFreeError(String message) {

    }

    /**
     * Shows the default title bar with a back icon that finishes the activity, and sets the given
     * title.
     */
    private void showTopBar(String title) {
        titleBar.setVisibility(View.VISIBLE);
        leftIcon.setVisibility(View.VISIBLE);
        leftIcon.setImageResource(R.drawable.btn_back);
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText.setText(title);
        titleText.setVisibility(View.VISIBLE);
    }

    private void hideTopBar() {
        titleBar.setVisibility(View.GONE);
        leftIcon.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_share:
                // The page label is rebuilt on each share, so it reflects the current pageTitle.
                String pageName = buildPageName();
                ShareDialog shareDlg = new ShareDialog(this, shareUrl, pageTitle, summary,
                        shareImageUrl, pageName, pageId, "click_share",
                        EventReporter.joinFields("", "", "", "", pageId, pageTitle));
                // The share dialog cannot be cancelled, for example with the back key.
                shareDlg.setCancelable(false);
                shareDlg.show();
                break;
            case R.id.iv_like:
                final String phone = UserStateManager.getInstance().getUser(true).getMobile();

                // The event is reported on every tap, including when no phone number is set and
                // the like is refused below.
                EventReporter.getInstance().reportEventWithDetails("click_subject_like", buildPageName(), pageId + "|" + pageTitle);

                // 登录以后才能点赞
                if (!TextUtils.isEmpty(phone)) {
                    LikeRequest request = new LikeRequest();
                    // The request carries the target state. With likeState 0 it sends 1, and with
                    // any other value it sends 0.
                    request.execute(new DisposableObserver() {

                        @Override
                        public void onNext(Object value) {
                            ResponseEntity response = (ResponseEntity) value;
                            int code = response.getCode();
                            Logger.debug("SetPartlike=======>" + code);
                            // Code 1 means success. The toast and the button use the old state
                            // before the flip: starting from 0, the like toast shows, the button
                            // becomes selected and likeState becomes 1. A LevelBean is then posted
                            // on RxBus.
                            if (code == 1) {
                                ToastUtil.showToast(likeState == 0 ? "点赞成功" : "取消点赞成功");
                                likeButton.setSelected(likeState == 0);

                                likeState = likeState != 0 ? 0 : 1;
                                RxBus.getInstance().post(new LevelBean());
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                            // Failures are only logged, and likeState and the button stay
                            // unchanged.
                            Logger.debug("SetPartlike=======>" + "m" + t.getMessage());
                        }

                        @Override
                        public void onComplete() {
                            Logger.debug("SetPartlike=======>" + "");
                        }

                    }, LikeRequest.buildRequest(phone, pageId, likeState != 0 ? 0 : 1));
                } else {
                    ToastUtil.showToast("登录以后才能点赞");
                }
                break;
        }
    }
}
