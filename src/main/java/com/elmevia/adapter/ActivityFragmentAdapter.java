/*
 * Backs a two-page pager. Each call to getItem builds a new ActivityChildFragment whose "type"
 * argument tells the pages apart, and each page title comes from the fixed two-entry titles array.
 */
package com.elmevia.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.elmevia.ui.fragment.ActivityChildFragment;

public class ActivityFragmentAdapter extends FragmentPagerAdapter {
    String[] titles = {"真有钱", "真好玩"};


    public ActivityFragmentAdapter(FragmentManager fm) {
        super(fm);

    }


    @Override
    public Fragment getItem(int position) {
        ActivityChildFragment fragment = new ActivityChildFragment();
        Bundle bundle = new Bundle();
        // Position 0 gives type 1 and any other position gives type 2. getCount limits positions
        // to 0 and 1, so the two pages get types 1 and 2.
        bundle.putInt("type", position == 0 ? 1 : 2);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
