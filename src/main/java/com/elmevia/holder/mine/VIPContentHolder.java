/*
 * Holds a ring list view and hands it the bound list of RingEntity on each bind. initViews must
 * find the view before onDataBound uses it.
 */
package com.elmevia.holder.mine;

import android.view.View;

import com.elmevia.R;
import com.elmevia.data.entity.RingEntity;
import com.elmevia.holder.BaseHolder;
import com.elmevia.ui.view.listview.UserCrbtListView;

import java.util.List;

/**
 * vip用户内容区
 */

public class VIPContentHolder extends BaseHolder<List<RingEntity>> {

    private UserCrbtListView ringList;

    public VIPContentHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initViews() {

        ringList = findView(R.id.lv_crbt_list);

    }

    @Override
    protected void onDataBound() {
        ringList.setData(data);
    }
}
