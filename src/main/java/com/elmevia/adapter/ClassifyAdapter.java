/*
 * Shows one grid cell per category PartEntity, each with a name and a drawable taken from the
 * icons array by position. Tapping a cell opens DetailActivity with that PartEntity and TYPE_RANK.
 */
package com.elmevia.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmevia.R;
import com.elmevia.data.entity.PartEntity;
import com.elmevia.ui.activity.DetailActivity;

import java.util.List;

public class ClassifyAdapter extends RecyclerView.Adapter<ClassifyAdapter.ViewHodler> {

    private List<PartEntity> parts;

    private Context context;
    /**
     * Icons are matched to parts by position, so the part at index 3 gets the fourth drawable.
     * getItemCount stops at this array's length.
     */
    public int[] icons = new int[]{
            R.drawable.fenlei_icon_hua,
            R.drawable.fenlei_icon_ou,
            R.drawable.fenlei_icon_han,
            R.drawable.fenlei_icon_yue,
            R.drawable.fenlei_icon_video,
            R.drawable.fenlei_icon_dcdc,
            R.drawable.fenlei_icon_banzou,
            R.drawable.fenlei_icon_laugh,
            R.drawable.fenlei_icon_sweet,
            R.drawable.fenlei_icon_fly,
            R.drawable.fenlei_icon_school,
            R.drawable.fenlei_icon_bang,
            R.drawable.fenlei_icon_xiaohun,
    };

    public ClassifyAdapter(Context context, List<PartEntity> parts) {
        this.parts = parts;
        this.context = context;
    }

    @Override
    public ViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {

        return createHolder(parent, viewType);
    }

    public ViewHodler createHolder(ViewGroup parent, int viewType) {
        return new ViewHodler(View.inflate(context, R.layout.history_item, null));
    }

    @Override
    public void onBindViewHolder(ViewHodler holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(ViewHodler hodler, final int position) {

        hodler.nameView.setText(parts.get(position).getName());
        hodler.iconView.setBackgroundResource(icons[position]);
        // Several adapters share the history_item layout, and each one switches on only its own
        // section; here that section is ll_classify.
        hodler.container.setVisibility(View.VISIBLE);
        // The listener captures the position at bind time. A click therefore reads parts.get of
        // that index, so the list should not change without a rebind.
        hodler.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DetailActivity.class);
                intent.putExtra("data", parts.get(position));
                intent.putExtra("type", DetailActivity.TYPE_RANK);
                context.startActivity(intent);

            }
        });

    }

    @Override
    public int getItemCount() {
        // One cell per part, at most one per icon.
        return Math.min(parts.size(), icons.length);
    }

    public class ViewHodler extends RecyclerView.ViewHolder {

        private TextView nameView;
        private ImageView iconView;
        private LinearLayout container;

        public ViewHodler(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            container = (LinearLayout) itemView.findViewById(R.id.ll_classify);
        }
    }


}
