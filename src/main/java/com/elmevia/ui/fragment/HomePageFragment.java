/*
 * Builds the whole home tab in onCreateView and starts every section's load at once: banners
 * through BannerPresenter, the day's picks through DataRepository, and the parts, ranks, week
 * list, subjects, hot words and search through their tasks. Tab clicks and RxBus OrderTitleBean
 * events both go through showSection, which shows the child of the sections container at the tab's
 * index. Search state lives in searchPanel's visibility and in which of its three parts is shown,
 * with the keyword history read from SearchHistoryDao. Each subscription, presenter and task
 * started here is disposed, unsubscribed or cancelled in onDestroyView.
 */
package com.elmevia.ui.fragment;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmevia.R;
import com.elmevia.adapter.ActivityFragmentAdapter;
import com.elmevia.adapter.HomeFragmentAdapter;
import com.elmevia.adapter.PartTitleAdapter;
import com.elmevia.bean.OrderTitleBean;
import com.elmevia.bean.RxBus;
import com.elmevia.callback.PagedView;
import com.elmevia.data.db.SearchHistoryDao;
import com.elmevia.data.entity.BannerEntity;
import com.elmevia.data.entity.DataEntity;
import com.elmevia.data.entity.DayRecommendDataEntity;
import com.elmevia.data.entity.PartEntity;
import com.elmevia.data.entity.RecommendEntity;
import com.elmevia.data.entity.RecommendPage;
import com.elmevia.data.entity.RingEntity;
import com.elmevia.data.entity.RingListDataEntity;
import com.elmevia.data.repository.DataRepository;
import com.elmevia.holder.HistorySearchHolder;
import com.elmevia.holder.HotSearchHolder;
import com.elmevia.holder.RankItemHolder;
import com.elmevia.holder.SearchInputHolder;
import com.elmevia.manager.EventReporter;
import com.elmevia.presenter.BannerPresenter;
import com.elmevia.request.PartListTask;
import com.elmevia.request.RecommendPageTask;
import com.elmevia.request.RecommendTask;
import com.elmevia.request.RingEntityTask;
import com.elmevia.request.RingPageTask;
import com.elmevia.ui.activity.DayRecommendOneActivity;
import com.elmevia.ui.activity.DetailActivity;
import com.elmevia.ui.view.listview.HistorySearchListView;
import com.elmevia.ui.view.listview.SearchResultListView;
import com.elmevia.ui.view.listview.SubjectListView;
import com.elmevia.ui.view.listview.WeekRecommendListView;
import com.elmevia.ui.widget.PageContainer;
import com.elmevia.util.ImageLoader;
import com.elmevia.util.ToastUtil;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * The home tab (ring library): a search bar over four sections, chosen by the tabs under it.
 * 推荐: banners, the day's picks, the constellations and the part tabs (a RankRingFragment each);
 * 排行: the rank cards and the week's hot rings; 专题: the subjects; 惊喜: the activities. While
 * searching, the search panel (hot words, history, results) covers the sections.
 */
public class HomePageFragment extends Fragment implements PagedView<List<BannerEntity>>, SearchInputHolder.SearchInputListener,
        HotSearchHolder.OnHotSearchClickListener, HistorySearchListView.OnHistoryOperateListener {

    // reported for the first three tabs
    private static final String[] TAB_EVENTS = {"click_tab_recommend", "click_tab_rank", "click_tab_subject"};

    /**
     * Tabs and sections are paired by child index; showSection loops over the tab count and
     * indexes sections with the same i, so sections needs at least as many children as there are
     * tabs.
     */
    private ViewGroup sectionTabs;
    private ViewGroup sections;
    private LinearLayout bannerLayout;
    private TextView dayTenText;
    private TextView dayOneText;
    private LinearLayout rankLayout;
    private WeekRecommendListView weekListView;
    private SubjectListView subjectListView;
    private View searchPanel;
    private View hotSearchView;
    private View historyView;
    private SearchResultListView searchResultListView;
    private HotSearchHolder hotSearchHolder;
    private HistorySearchHolder historySearchHolder;
    /**
     * Holds the search keywords; read again each time the history is shown.
     */
    private SearchHistoryDao historyDao;

    private BannerPresenter bannerPresenter;
    /**
     * The tasks are made with the fragment and cancelled together in onDestroyView.
     */
    private RecommendPageTask partTask = new RecommendPageTask(PartListTask.TYPE_RECOMMEND);
    /**
     * One task serves both loadRanks and loadSubjects.
     */
    private PartListTask partListTask = new PartListTask();
    private RingPageTask weekTask = new RingPageTask();
    private RecommendTask hotTask = new RecommendTask();
    private RingEntityTask searchTask = new RingEntityTask();
    /**
     * Set only by loadDayRecommend, hence the null check in onDestroyView.
     */
    private Disposable dayDisposable;
    private Disposable tabDisposable;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_page, container, false);
        sectionTabs = (ViewGroup) view.findViewById(R.id.ll_section_tabs);
        sections = (ViewGroup) view.findViewById(R.id.fl_sections);
        bannerLayout = (LinearLayout) view.findViewById(R.id.ll_banner);
        dayTenText = (TextView) view.findViewById(R.id.tv_day_ten);
        dayOneText = (TextView) view.findViewById(R.id.tv_day_one);
        rankLayout = (LinearLayout) view.findViewById(R.id.ll_rank);
        weekListView = (WeekRecommendListView) view.findViewById(R.id.lv_week);
        subjectListView = (SubjectListView) view.findViewById(R.id.lv_subject);
        searchPanel = view.findViewById(R.id.ll_search);
        hotSearchView = view.findViewById(R.id.ll_hot_search);
        historyView = view.findViewById(R.id.ll_history_search);
        searchResultListView = (SearchResultListView) view.findViewById(R.id.lv_search_result);
        weekListView.setPageName("铃声库-排行页");
        searchResultListView.setPageName("搜索页");

        for (int i = 0; i < sectionTabs.getChildCount(); i++) {
            // The loop index is copied into a final local so each listener keeps its own tab.
            final int index = i;
            sectionTabs.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the first three tabs report an event; the fourth, 惊喜, only switches.
                    if (index < TAB_EVENTS.length) {
                        EventReporter.getInstance().reportEvent(TAB_EVENTS[index]);
                    }
                    showSection(index);
                }
            });
        }
        // The page opens on 推荐.
        showSection(0);
        // MyringActivity sends the user here (order 1, the ranks) when they have no ring-back tone.
        tabDisposable = RxBus.getInstance().toObservable(OrderTitleBean.class).subscribe(new Consumer<OrderTitleBean>() {
            @Override
            public void accept(OrderTitleBean bean) {
                // Only events labelled "home_tag" switch sections here, and their order is used
                // directly as the tab index.
                if ("home_tag".equals(bean.getLabel())) {
                    showSection(bean.getOrder());
                }
            }
        });

        initSearch(view);
        addConstellations((LinearLayout) view.findViewById(R.id.ll_constellation));
        ViewPager activityPager = (ViewPager) view.findViewById(R.id.vp_activity);
        // Nested fragments need the child manager so they live with this fragment.
        activityPager.setAdapter(new ActivityFragmentAdapter(getChildFragmentManager()));
        ((TabLayout) view.findViewById(R.id.tl_activity)).setupWithViewPager(activityPager);

        bannerPresenter = new BannerPresenter(this, getContext());
        bannerPresenter.start();
        loadDayRecommend();
        loadParts((MagicIndicator) view.findViewById(R.id.mi_parts), (ViewPager) view.findViewById(R.id.vp_parts));
        loadRanks();
        loadSubjects();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Set in onCreateView, so it is always there; dayDisposable may not be.
        tabDisposable.dispose();
        if (dayDisposable != null) {
            dayDisposable.dispose();
        }
        bannerPresenter.unsubscribe();
        partTask.cancel();
        partListTask.cancel();
        weekTask.cancel();
        hotTask.cancel();
        searchTask.cancel();
    }

    private void showSection(int index) {
        for (int i = 0; i < sectionTabs.getChildCount(); i++) {
            // With index 1, the second section is shown and the others are GONE, and only the
            // second tab takes the theme colour.
            sections.getChildAt(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
            ((TextView) sectionTabs.getChildAt(i)).setTextColor(ToastUtil.getColor(i == index ? R.color.theme_color : R.color.title_color));
        }
    }

    // ---------------------------------------------------------------- 推荐

    @Override
    public void onSuccess(List<BannerEntity> banners) {
        // Cleared first so a second delivery replaces the banners instead of adding to them.
        bannerLayout.removeAllViews();
        for (final BannerEntity banner : banners) {
            View item = View.inflate(getContext(), R.layout.holder_banner_item, null);
            ImageView image = (ImageView) item.findViewById(R.id.iv_banner);
            ((TextView) item.findViewById(R.id.tv_banner_name)).setText(banner.getName());
            ImageLoader.getInstance().displayImage(banner.getPicpath(), image);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventReporter.getInstance().reportEventWithDetails("click_recommend_banner", "铃声库-推荐页", banner.getName());
                    Intent intent = new Intent(getContext(), DetailActivity.class);
                    // The detail page gets only the banner's lid.
                    intent.putExtra("lid", banner.getLid());
                    startActivity(intent);
                }
            });
            bannerLayout.addView(item);
        }
    }

    // The banners are one page; without them the row stays empty.

    @Override
    public void setPageListener(PageContainer.PageState state) {
    }

    @Override
    public void onError(String errorTips) {
    }

    @Override
    public void showError(String errorTips) {
    }

    @Override
    public void showMoreError(String errorTips) {
    }

    @Override
    public void showPage(List<BannerEntity> page) {
        // A page of banners takes the same path as onSuccess.
        onSuccess(page);
    }

    @Override
    public void showMore(List<BannerEntity> more) {
    }

    private void loadDayRecommend() {
        // Errors are swallowed: the two day texts then keep their layout text and get no click
        // listener.
        dayDisposable = DataRepository.getInstance().getRecommendDaily().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DayRecommendDataEntity>() {
                    @Override
                    public void accept(final DayRecommendDataEntity entity) {
                        dayTenText.setText(entity.getTentitle());
                        dayOneText.setText(entity.getOnetitle());
                        dayTenText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventReporter.getInstance().reportEventWithDetails("click_recommend_ten", "铃声库-推荐页", entity.getTentitle());
                                Intent intent = new Intent(getContext(), DetailActivity.class);
                                // The ten-pick opens DetailActivity in its day mode, while the
                                // one-pick opens DayRecommendOneActivity; both get the whole
                                // entity.
                                intent.putExtra("type", DetailActivity.TYPE_DAY_RECOMMEND_TEN);
                                intent.putExtra("data", entity);
                                startActivity(intent);
                            }
                        });
                        dayOneText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventReporter.getInstance().reportEventWithDetails("click_recommend_one", "铃声库-推荐页", entity.getOneringname());
                                Intent intent = new Intent(getContext(), DayRecommendOneActivity.class);
                                intent.putExtra("data", entity);
                                startActivity(intent);
                            }
                        });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                    }
                });
    }

    private void addConstellations(LinearLayout layout) {
        String[] names = getResources().getStringArray(R.array.home_constellations);
        // Icons are read by the same index as the names, so the icon array must be at least as
        // long; the TypedArray is recycled once all items are built.
        TypedArray icons = getResources().obtainTypedArray(R.array.home_constellation_icons);
        // Forty dp in pixels drives the icon size and the padding: at density 2, 80 px icons with
        // 20 px side and 10 px top and bottom padding.
        int size = ToastUtil.dp2px(40);
        for (int i = 0; i < names.length; i++) {
            final TextView item = new TextView(getContext());
            Drawable icon = icons.getDrawable(i);
            icon.setBounds(0, 0, size, size);
            item.setCompoundDrawables(null, icon, null, null);
            item.setGravity(Gravity.CENTER);
            item.setPadding(size / 4, size / 8, size / 4, size / 8);
            item.setText(names[i]);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The name is read from the item's text at click time and sent as the key.
                    String name = item.getText().toString();
                    EventReporter.getInstance().reportEventWithDetails("click_constellation_item", "铃声库-推荐页", name);
                    Intent intent = new Intent(getContext(), DetailActivity.class);
                    intent.putExtra("type", DetailActivity.TYPE_CONSTELLATION);
                    intent.putExtra("key", name);
                    startActivity(intent);
                }
            });
            layout.addView(item);
        }
        icons.recycle();
    }

    private void loadParts(final MagicIndicator indicator, final ViewPager pager) {
        partTask.execute(new DisposableObserver<RecommendPage>() {
            @Override
            public void onNext(RecommendPage page) {
                // The pager adapter and the title adapter share the same parts list, so tab i
                // names page i; ViewPagerHelper.bind keeps the indicator in step with paging.
                List<PartEntity> parts = page.getClassInfos();
                pager.setAdapter(new HomeFragmentAdapter(getChildFragmentManager(), parts));
                CommonNavigator navigator = new CommonNavigator(getContext());
                navigator.setAdapter(new PartTitleAdapter(parts, pager));
                indicator.setNavigator(navigator);
                ViewPagerHelper.bind(indicator, pager);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        }, null);
    }

    // ---------------------------------------------------------------- 排行 and 专题

    private void loadRanks() {
        partListTask.execute(new DisposableObserver<DataEntity<PartEntity>>() {
            @Override
            public void onNext(DataEntity<PartEntity> entity) {
                // Each part becomes a card appended to rankLayout and opens its rank in
                // DetailActivity.
                for (final PartEntity part : entity.getList()) {
                    RankItemHolder holder = new RankItemHolder(View.inflate(getContext(), R.layout.holder_rank_item_view, null));
                    holder.bindData(part);
                    holder.getItemView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventReporter.getInstance().reportEventWithDetails("click_rank_item", "铃声库-排行页", part.getName());
                            Intent intent = new Intent(getContext(), DetailActivity.class);
                            intent.putExtra("type", DetailActivity.TYPE_RANK);
                            intent.putExtra("data", part);
                            startActivity(intent);
                        }
                    });
                    rankLayout.addView(holder.getItemView());
                }
                // The week's hot rings are the top of the first rank.
                if (!entity.getList().isEmpty()) {
                    // The first part's pid is passed to loadWeek; with no parts the week list
                    // stays unset.
                    loadWeek(entity.getList().get(0).getPid());
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        }, PartListTask.PartParams.create(PartListTask.TYPE_PART_WITH_RINGS, 0, 0, -1, 1));
    }

    private void loadWeek(String pid) {
        weekTask.execute(new DisposableObserver<RingListDataEntity>() {
            @Override
            public void onNext(RingListDataEntity entity) {
                weekListView.setData(entity.getList());
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        }, RingPageTask.RingPageParams.create(pid, 0, 10));
    }

    private void loadSubjects() {
        partListTask.execute(new DisposableObserver<DataEntity<PartEntity>>() {
            @Override
            public void onNext(DataEntity<PartEntity> entity) {
                // Subjects go straight into the list view.
                subjectListView.setData(entity.getList());
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        }, PartListTask.PartParams.create(PartListTask.TYPE_SUB, 0, 0, -1, 1));
    }

    // ---------------------------------------------------------------- search

    private void initSearch(View view) {
        historyDao = new SearchHistoryDao(getContext());
        // Not kept: it reports through the listener methods of this fragment.
        new SearchInputHolder(view.findViewById(R.id.ll_search_bar), this);
        hotSearchHolder = new HotSearchHolder(hotSearchView, this);
        historySearchHolder = new HistorySearchHolder(historyView, this);
        view.findViewById(R.id.et_search_keyword).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only the first focus opens the panel with hot words and history; focus regained
                // while the panel is open keeps any results on show.
                if (hasFocus && searchPanel.getVisibility() != View.VISIBLE) {
                    searchPanel.setVisibility(View.VISIBLE);
                    onClear();
                }
            }
        });
        hotTask.execute(new DisposableObserver<DataEntity<RecommendEntity>>() {
            @Override
            public void onNext(DataEntity<RecommendEntity> entity) {
                hotSearchHolder.bindData(entity.getList());
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        }, RecommendTask.TYPE_HOME);
    }

    @Override
    public void onSearch(String keyword) {
        // The keyword is stored before the request, so it reaches the history even if the search
        // fails.
        historyDao.add(keyword);
        ToastUtil.hideKeyboard(getContext());
        searchPanel.setVisibility(View.VISIBLE);
        searchTask.execute(new DisposableObserver<DataEntity<RingEntity>>() {
            @Override
            public void onNext(DataEntity<RingEntity> entity) {
                // The hot words and history give way to results only when an answer arrives; on
                // error the panel stays as it was and the message is shown.
                hotSearchView.setVisibility(View.GONE);
                historyView.setVisibility(View.GONE);
                searchResultListView.setVisibility(View.VISIBLE);
                searchResultListView.setData(entity.getList());
                // An empty answer still shows the empty list, plus a toast.
                if (entity.getList().isEmpty()) {
                    ToastUtil.showToast(R.string.home_search_none);
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showToast(e.getMessage());
            }

            @Override
            public void onComplete() {
            }
        }, RingEntityTask.RingEntityParams.create(keyword, 0));
    }

    @Override
    public void onHotSearchClick(String keyword) {
        // A hot word goes through the same path as a typed keyword, history included.
        onSearch(keyword);
    }

    /**
     * The keyword was cleared: back to the hot words and the history.
     */
    @Override
    public void onClear() {
        searchResultListView.setVisibility(View.GONE);
        hotSearchView.setVisibility(View.VISIBLE);
        historyView.setVisibility(View.VISIBLE);
        // The history is read again so it shows the keywords just searched.
        showHistory();
    }

    @Override
    public void onCancel() {
        searchPanel.setVisibility(View.GONE);
        ToastUtil.hideKeyboard(getContext());
        // Clearing focus lets the next tap on the field fire the focus listener again and reopen
        // the panel.
        getView().findViewById(R.id.et_search_keyword).clearFocus();
    }

    /**
     * index -1 with no keyword clears the history, else that keyword leaves it.
     */
    @Override
    public void onHistoryOperate(int index, String keyword) {
        // Any other call removes the given keyword; the index is not used.
        if (index == -1 && keyword == null) {
            historyDao.clear();
        } else {
            historyDao.remove(keyword);
        }
        showHistory();
    }

    private void showHistory() {
        List<String> history = historyDao.getHistory("keyword");
        // A null history is shown as an empty list.
        historySearchHolder.bindData(history == null ? new ArrayList<String>() : history);
    }
}
