/*
 * Shows a titled grid of hot singers. Tapping a cell opens DetailActivity with the entity under
 * "data" and type 5, and reports a click event. 800 ms later it saves the entity's new last click
 * time through the part DAO and refreshes the grid.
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
 * 热门歌手
 * <p>
 */
public class HotSingerHolder extends BaseHolder<List<PartEntity>> {

    private TextView titleView;
    private ClassGridView classGridView;

    public HotSingerHolder(View view) {
        super(view);
    }

    @Override
    protected void initViews() {
        // Looks up the same view ids as BoutiqueClassHolder, so the inflated layout must provide
        // tv_boutique_title and gv_class_recommend.
        titleView = findView(R.id.tv_boutique_title);
        classGridView = findView(R.id.gv_class_recommend);
        classGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final PartEntity partEntity = data.get(position);
                Intent intent = new Intent(getContext(), DetailActivity.class);
                intent.putExtra("data", partEntity);
                intent.putExtra("type", 5);
                getContext().startActivity(intent);
                //修改数据库
                ToastUtil.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The captured entity is updated rather than looked up again, so the
                        // delayed write applies to the tapped cell even if the row is rebound
                        // within the 800 ms.
                        partEntity.setLastClickTime(System.currentTimeMillis());
                        DatabaseManager.getInstance().getDaoSession(false).getPartDao().update(partEntity);//更新数据后，在进行自动刷新adapter
                        classGridView.refresh();
                    }
                }, 800);
                // Re-reads data at the same position, which is the same element as above because
                // this runs synchronously inside the click.
                EventReporter.getInstance().reportEventWithDetails("click_class_item", "铃声库-分类页", data.get(position).getName());
            }
        });
    }

    @Override
    protected void onDataBound() {
        titleView.setText("热门歌手");
        classGridView.setData(data, true);
    }
}
