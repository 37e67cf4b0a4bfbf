/*
 * Pages through fragments that the caller supplies and gives each one the same "pid" and "type"
 * arguments, both derived from the ringtone type fixed in the constructor. Page titles come from a
 * two-entry array, so only positions 0 and 1 have titles.
 */
package com.elmevia.adapter;

import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class RingFragmentAdapter extends FragmentPagerAdapter {

    String[] titles = {"最新铃声", "系统自带"};

    public List<Fragment> fragments;

    public String[] pids = {"1503", "1531", "1512"};

    private int type;

    public RingFragmentAdapter(FragmentManager fm, List<Fragment> fragments, int type) {
        super(fm);
        this.fragments = fragments;
        this.type = type;
    }

    @Override
    public Fragment getItem(int position) {

        // The caller's fragment instance is reused and its arguments are replaced on each call.
        // setArguments runs before the fragment is added here, since getItem is called to
        // instantiate a page.
        Fragment fragment = fragments.get(position);
        Bundle bundle = new Bundle();
        // Alarms map to "1512", notifications (SMS) to "1531", and any other type to "1503".
        if (type == RingtoneManager.TYPE_ALARM) {
            bundle.putString("pid", "1512");
        } else if (type == RingtoneManager.TYPE_NOTIFICATION) {
            bundle.putString("pid", "1531");
        } else {
            bundle.putString("pid", "1503");
        }
        // The raw RingtoneManager type is passed on so the page knows which kind of ringtone it
        // serves.
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles has two entries, so only positions 0 and 1 map to a title.
        return titles[position];
    }
}
