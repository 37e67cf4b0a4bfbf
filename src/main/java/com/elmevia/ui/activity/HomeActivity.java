/*
 * Hosts three bottom tabs (home, diy and mine), each backed by one fragment stored in the support
 * FragmentManager under its tag. showFragment hides every added fragment, then shows the one for
 * the tag, or adds it if it is new, so an existing fragment is reused rather than rebuilt.
 * currentTag is saved in onSaveInstanceState and read back in onCreate, so the same tab returns
 * after recreation. Besides taps, OrderTitleBean events on RxBus switch tabs by label, and that
 * subscription is disposed in onDestroy. Back opens ExitDialog, and activity results are forwarded
 * to UMShareAPI.
 */
package com.elmevia.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import com.elmevia.R;
import com.elmevia.bean.OrderTitleBean;
import com.elmevia.bean.RxBus;
import com.elmevia.data.api.WebJsAPI;
import com.elmevia.dialog.ExitDialog;
import com.elmevia.manager.EventReporter;
import com.elmevia.manager.LoginHelper;
import com.elmevia.player.PlayerManager;
import com.elmevia.ui.fragment.ClassFragment;
import com.elmevia.ui.fragment.HomePageFragment;
import com.elmevia.ui.fragment.NewMineFragment;
import com.elmevia.ui.widget.BottomItemView;
import com.umeng.socialize.UMShareAPI;

import java.util.List;

public class HomeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Bundle key under which currentTag is saved and restored.
     */
    private static final String KEY_CURRENT_TAG = "current_tag";
    /**
     * showFragment only builds fragments for TAG_HOME, TAG_MINE and TAG_DIY, so any tag it
     * receives, including a bus label, must be one of these.
     */
    public static final String TAG_HOME = "home_tag";
    private static final String TAG_SEARCH = "search_tag";
    public static final String TAG_DIY = "diy_tag";
    private static final String TAG_ACTIVITY = "activity_tag";
    private static final String TAG_MINE = "mine_tag";
    private FrameLayout fragmentContainer;
    private BottomItemView homeItem;
    private BottomItemView mineItem;
    private BottomItemView diyItem;
    private String currentTag;
    private ProgressDialog progressDialog;
    /**
     * Captured in onSubscribe so onDestroy can end the RxBus subscription.
     */
    private Disposable tabDisposable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
        // Called with this activity before any fragment is shown; the returned instance is not
        // kept.
        WebJsAPI.getInstance(this);
        LoginHelper.init(null);
        LoginHelper.attach(this);
        fragmentContainer = findView(R.id.fl_container);
        homeItem = findView(R.id.bottom_home);
        mineItem = findView(R.id.bottom_mine);
        diyItem = findView(R.id.bottom_diy);
        homeItem.setOnClickListener(this);
        mineItem.setOnClickListener(this);
        diyItem.setOnClickListener(this);
        // Defaults to home unless the saved state carries a tag.
        currentTag = TAG_HOME;
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CURRENT_TAG)) {
            currentTag = savedInstanceState.getString(KEY_CURRENT_TAG);
        }
        showFragment(currentTag);
        // Raw Observer: onNext casts each item to OrderTitleBean, which matches the type the
        // stream is filtered on.
        RxBus.getInstance().toObservable(OrderTitleBean.class).subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {
                tabDisposable = d;
            }

            @Override
            public void onNext(Object o) {
                onTabChange((OrderTitleBean) o);
            }

            // Unlike onClick, this path neither resets PlayerManager nor reports an event.
            public void onTabChange(OrderTitleBean orderTitleBean) {
                // Cleared first, as in onClick, so only the label's tab stays selected.
                clearTabSelection();
                showFragment(orderTitleBean.getLabel());
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.isSelected()) {
            return;
        }
        clearTabSelection();
        PlayerManager.getInstance().reset();
        switch (v.getId()) {
            case R.id.bottom_home:
                showFragment(TAG_HOME);
                EventReporter.getInstance().reportEvent("home_page");
                break;
            case R.id.bottom_diy:
                showFragment(TAG_DIY);
                EventReporter.getInstance().reportEvent("category");
                break;
            case R.id.bottom_mine:
                showFragment(TAG_MINE);
                EventReporter.getInstance().reportEvent("click_mine");
                break;
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CURRENT_TAG, currentTag);
    }

    /**
     * Trace: going home to mine for the first time hides home, finds no "mine_tag" fragment, and
     * adds a new NewMineFragment under that tag. Going back to home finds the home fragment by tag
     * and only shows it. commitAllowingStateLoss lets a switch made after state was saved commit
     * without throwing, at the risk of that change not being restored.
     */
    private void showFragment(String tag) {
        updateTabSelection(tag);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        List<Fragment> fragments = fragmentManager.getFragments();
        // Guards against a null fragment list before hiding.
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment.isAdded()) {
                    ft.hide(fragment);
                }
            }
        }
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            if (tag.equals(TAG_HOME)) {
                fragment = new HomePageFragment();
            } else if (tag.equals(TAG_MINE)) {
                fragment = new NewMineFragment();
            } else if (tag.equals(TAG_DIY)) {
                fragment = new ClassFragment();
            }
        }
        if (fragment.isAdded()) {
            ft.show(fragment);
        } else {
            ft.add(R.id.fl_container, fragment, tag);
        }
        currentTag = tag;
        ft.commitAllowingStateLoss();
    }

    /**
     * Only ever sets a tab to selected; callers clear all tabs first so exactly one stays
     * selected.
     */
    private void updateTabSelection(String tag) {
        switch (tag) {
            case TAG_HOME:
                homeItem.setSelected(true);
                break;
            // No bottom item exists for search, so nothing is selected.
            case TAG_SEARCH:
                break;
            case TAG_DIY:
                diyItem.setSelected(true);
                break;
            case TAG_MINE:
                mineItem.setSelected(true);
                break;
        }
    }

    private void clearTabSelection() {
        homeItem.setSelected(false);
        mineItem.setSelected(false);
        diyItem.setSelected(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tabDisposable.dispose();
    }

    @Override
    public void onBackPressed() {
        new ExitDialog(this).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach the share SDK after the base class has handled them.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

}
