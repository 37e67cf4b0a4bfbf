/*
 * Shows one ranking chart: its picture, its name between "=" marks, and up to three entries
 * written as "n.name - singer" into the children of topLayout that follow its first child.
 */
package com.elmevia.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmevia.R;
import com.elmevia.data.entity.PartEntity;
import com.elmevia.data.entity.RingEntity;
import com.elmevia.util.ImageLoader;

import java.util.List;

/**
 * 排行榜数据
 *
 */
public class RankItemHolder extends BaseHolder<PartEntity> {

    private ImageView topImage;
    private TextView topName;
    private TextView firstRing;
    private TextView secondRing;
    private TextView thirdRing;
    private LinearLayout topLayout;

    public RankItemHolder(View view) {
        super(view);
    }

    @Override
    protected void initViews() {
        topImage = findView(R.id.iv_top_image);
        topName = findView(R.id.tv_top_name);
        firstRing = findView(R.id.tv_ring_first);
        secondRing = findView(R.id.tv_ring_second);
        thirdRing = findView(R.id.tv_ring_third);
        topLayout = findView(R.id.ll_top);
    }

    @Override
    protected void onDataBound() {
        ImageLoader.getInstance().loadImageWithLayout(data.getPicpath(),topImage, topLayout);
        topName.setText("= " + data.getName() + " =");
        // 先隐藏第1到第3个子View
        for (int i =0;i<3;i++){
            topLayout.getChildAt(i+1).setVisibility(View.GONE);

        }
        List<RingEntity> ringEntities = data.getRingEntities();
        if(ringEntities != null){
            for (int i=0;i<ringEntities.size();i++){
                // Entries beyond the layout's children are dropped; e.g. with four children and
                // five entries, only entries 0 to 2 fill children 1 to 3.
                if (i + 1<topLayout.getChildCount()){
                    RingEntity ringEntity = ringEntities.get(i);
                    ((TextView)topLayout.getChildAt(i+1)).setText((i+1)+"."+ringEntity.getName()+" - "+ (TextUtils.isEmpty(ringEntity.getSonger())?"":ringEntity.getSonger()));
                    topLayout.getChildAt(i+1).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void showRing(String ringName, int index, int ranking, boolean isLast) {
    }
}
