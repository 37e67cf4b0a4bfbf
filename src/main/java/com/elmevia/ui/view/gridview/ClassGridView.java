/*
 * Shows parts in a four-column grid, with each cell showing the part's name and an image loaded
 * from its picture path. The grid measures to its full content height, so an outer scroll
 * container does the scrolling. setData keeps the caller's own list reference, not a copy. refresh
 * can sort that same list in place by last click time, newest first, and then redraws. Because the
 * holder resolves clicked positions from its own list, the in-place sort keeps both views of the
 * data in the same order.
 */
package com.elmevia.ui.view.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevia.R;
import com.elmevia.data.entity.PartEntity;
import com.elmevia.util.ImageLoader;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 分类宫格：图片加名称，可按最近点击排序。
 * 点击位置由持有者在自己的列表中取，所以这里显示同一个列表，只在原列表上排序
 */
public class ClassGridView extends GridView {

    /**
     * This is the caller's list, held by reference. A null list shows an empty grid.
     */
    private List<PartEntity> parts;
    private boolean sortByClick;
    private BaseAdapter adapter;

    public ClassGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(4);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return parts == null ? 0 : parts.size();
            }

            @Override
            public Object getItem(int position) {
                return parts.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // Recycled cells skip inflation, but they are rebound below because they still
                    // show an earlier part.
                    convertView = inflate(getContext(), R.layout.holder_class_grid_item_view, null);
                }
                PartEntity part = parts.get(position);
                ((TextView) convertView.findViewById(R.id.tv_class_name)).setText(part.getName());
                ImageLoader.getInstance().displayImage(part.getPicpath(), (ImageView) convertView.findViewById(R.id.iv_class_img));
                return convertView;
            }
        };
        setAdapter(adapter);
    }

    public void setData(List<PartEntity> parts, boolean sortByClick) {
        this.parts = parts;
        this.sortByClick = sortByClick;
        refresh();
    }

    /**
     * 最近点击的排在前面
     */
    public void refresh() {
        if (sortByClick && parts != null) {
            // The sort is stable, so parts with equal click times keep their current relative
            // order.
            Collections.sort(parts, new Comparator<PartEntity>() {
                @Override
                public int compare(PartEntity a, PartEntity b) {
                    // The arguments are swapped to give descending order. For example, click times
                    // 100 and 300 compare positive, so the part clicked at 300 comes first.
                    return Long.compare(b.getLastClickTime(), a.getLastClickTime());
                }
            });
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //高度不受限，与其他内容一起在外层滚动
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
