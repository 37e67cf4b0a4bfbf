/*
 * Shows ringtone lists for one kind of ringtone: a ViewPager holds a HotRingFragment and a
 * NativeFragment, and a TabLayout is bound to it. The int "type" extra goes to RingFragmentAdapter
 * and also picks the title. 1 gives incoming-call ringtones, 2 gives SMS ringtones, and anything
 * else, including 0 when the extra is absent, gives alarm.
 */
package com.elmevia.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevia.R;
import com.elmevia.adapter.RingFragmentAdapter;
import com.elmevia.ui.fragment.HotRingFragment;
import com.elmevia.ui.fragment.NativeFragment;
import com.elmevia.util.StatusBarUtils;
import com.elmevia.util.TabLayoutUtils;

import java.util.ArrayList;
import java.util.List;

public class RingTypeActivity extends AppCompatActivity{

    public int type;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView titleText;
    private ImageView backButton;
    private List<Fragment> fragments;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_ring);
        StatusBarUtils.setStatusBarStyle(this,true,true);

        type = getIntent().getIntExtra("type", 0);

        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        backButton = findViewById(R.id.iv_back);
        titleText = findViewById(R.id.tv_title);

        // List order is tab order, so the hot list is the first tab.
        fragments = new ArrayList<>();
        fragments.add(new HotRingFragment());
        fragments.add(new NativeFragment());


        viewPager.setAdapter(new RingFragmentAdapter(getSupportFragmentManager(), fragments, type));
        // setupWithViewPager builds the tabs from the adapter, so it must run before margins are
        // set on those tabs.
        tabLayout.setupWithViewPager(viewPager);

        TabLayoutUtils.setTabMargins(tabLayout, 60, 60);


        titleText.setText(type ==  1 ? "来电铃声" : type == 2 ? "短信铃声" : "闹铃");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });

    }
}
