/*
 * Shows two saved-ring pages, cut and recorded, in a ViewPager with tabs, plus an edit button in
 * the header. The starting page comes from the "item" extra, defaulting to 0. Edit mode is kept in
 * editing together with the button text. Toggling it posts an IndexFlagBean carrying the page
 * index and the new state on RxBus. Changing pages, or any MyDiyActivity object posted on RxBus,
 * resets both to "编辑" and false.
 */
package com.elmevia.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import com.elmevia.R;
import com.elmevia.bean.IndexFlagBean;
import com.elmevia.bean.RxBus;
import com.elmevia.data.db.SaveRingDao;
import com.elmevia.data.entity.SaveRingEntity;
import com.elmevia.manager.EventReporter;
import com.elmevia.ui.fragment.MyCutFragment;
import com.elmevia.ui.fragment.MyReadFragment;
import com.elmevia.util.TabLayoutUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Edit mode applies to the current page only. The page index doubles as the saved-ring type,
 * so page 1 queries type "1".
 *
 * @desc 我的DIY页面
 */
public class MyDiyActivity extends AppCompatActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private ImageView backButton;
    private TextView editButton;
    /**
     * Kept in step with the button text: false shows "编辑", true shows "完成".
     */
    private Boolean editing = false;
    /**
     * Recreated on every edit tap.
     */
    private SaveRingDao ringDao;
    private Disposable editResetDisposable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_diy);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        backButton = (ImageView) findViewById(R.id.iv_back);
        editButton = (TextView) findViewById(R.id.tv_editer);
        fragments = new ArrayList<>();
        fragments.add(new MyCutFragment());
        fragments.add(new MyReadFragment());
        // getItem returns the same instances held in fragments, and titles is indexed by the same
        // position, so both must keep two entries.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            String[] titles = {"剪辑", "录制"};

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });

        final int item = getIntent().getIntExtra("item", 0);
        tabLayout.setupWithViewPager(viewPager);
        TabLayoutUtils.setTabMargins(tabLayout, 60, 60);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        viewPager.setCurrentItem(item);
        // Only page selection is handled; scroll callbacks are left empty.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                editButton.setText("编辑");
                editing = false;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Example: on page 0 with three rings of type "0" and editing false, the button
                // reads "完成", editing becomes true and IndexFlagBean(0, true) is posted. With no
                // rings of that type, nothing changes and nothing is posted.
                int currentItem = viewPager.getCurrentItem();
                ringDao = new SaveRingDao(MyDiyActivity.this);
                List<SaveRingEntity> rings = ringDao.findByType("" + (currentItem));
                if (rings != null && rings.size() != 0) {
                    editButton.setText(editing ? "编辑" : "完成");
                    editing = !editing;
                    IndexFlagBean bean = new IndexFlagBean(currentItem, editing);
                    RxBus.getInstance().post(bean);
                    EventReporter.getInstance().reportEvent("click_edit_button");
                }
            }
        });

        // Any posted MyDiyActivity object resets edit mode; the object itself is not used.
        RxBus.getInstance().toObservable(MyDiyActivity.class).subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {
                editResetDisposable = d;
            }

            @Override
            public void onNext(Object o) {
                onEditReset((MyDiyActivity) o);
            }

            public void onEditReset(MyDiyActivity activity) {
                editButton.setText("编辑");
                editing = false;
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
    protected void onDestroy() {
        super.onDestroy();
        editResetDisposable.dispose();
    }
}
