/*
 * Builds one RankRingFragment page per PartEntity. Each page gets that part's pid as its "pid"
 * argument and uses the part's name as its title, so page count and titles follow the parts list
 * passed in.
 */
package com.elmevia.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.elmevia.data.entity.PartEntity;
import com.elmevia.ui.fragment.RankRingFragment;

import java.util.List;

public class HomeFragmentAdapter extends FragmentPagerAdapter {

    private List<String> titles;
    private List<PartEntity> parts;

    public HomeFragmentAdapter(FragmentManager fm, List<PartEntity> parts) {
        super(fm);
        this.parts = parts;
    }


    @Override
    public Fragment getItem(int position) {
        RankRingFragment fragment = new RankRingFragment();
        Bundle bundle = new Bundle();
        // The list must hold an entry at every position below getCount; an empty list gives a
        // pager with no pages.
        bundle.putString("pid", parts.get(position).getPid());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return parts.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return parts.get(position).getName();
    }
}
