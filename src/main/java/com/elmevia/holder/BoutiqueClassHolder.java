/*
 * Shows a titled grid of categories. Tapping a cell opens DetailActivity with the entity under
 * "data" and type 4, and reports a click event at once. 800 ms later it stamps the entity's last
 * click time, saves it through the part DAO and refreshes the grid.
 */
package com.elmevia.holder;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elmevia.R;
import com.elmevia.data.entity.PartEntity;
import com.elmevia.manager.DatabaseManager;
import com.elmevia.manager.EventReporter;
import com.elmevia.ui.activity.DetailActivity;
import com.elmevia.ui.view.gridview.ClassGridView;
import com.elmevia.util.ToastUtil;

import java.util.List;

/**
 * 精品分类
 *
 */
public class BoutiqueClassHolder extends BaseHolder<List<PartEntity>> {

    private TextView titleView;
    private ClassGridView classGridView;

    public BoutiqueClassHolder(View view) {
        super(view);
    }

    @Override
    protected void initViews() {
        titleView = findView(R.id.tv_boutique_title);
        classGridView = findView(R.id.gv_class_recommend);
        classGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexes the list bound at tap time; the grid position refers to the same list
                // that onDataBound passed to setData.
                final PartEntity categoryEntity = data.get(position);
                Intent intent = new Intent(getContext(), DetailActivity.class);
                intent.putExtra("data", categoryEntity);
                intent.putExtra("type", 4);
                getContext().startActivity(intent);
                //修改数据库
                ToastUtil.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        categoryEntity.setLastClickTime(System.currentTimeMillis());
                        DatabaseManager.getInstance().getDaoSession(false).getPartDao().update(categoryEntity);//更新数据后，在进行自动刷新adapter
                        classGridView.refresh();
                    }
                }, 800);
                EventReporter.getInstance().reportEventWithDetails("click_class_item", "铃声库-分类页", categoryEntity.getName());
            }
        });
    }

    @Override
    protected void onDataBound() {
        // The title is fixed text; only the grid depends on the bound list.
        titleView.setText("精品分类");
        classGridView.setData(data,true);
    }
}
