/*
 * Shows hot search keywords as a two-column grid. Each bind maps the bound recommendations to
 * their names, builds a fresh HotTagAdapter over that list, and sends a tapped cell's keyword to
 * the listener and to EventReporter. The adapter's click index is looked up in the same keyword
 * list, so cell order equals the order of the bound entities.
 */
package com.elmevia.holder;

import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmevia.R;
import com.elmevia.adapter.HotTagAdapter;
import com.elmevia.data.entity.RecommendEntity;
import com.elmevia.manager.EventReporter;
import com.elmevia.ui.widget.FlowLayout;
import com.elmevia.util.Logger;
import com.elmevia.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门搜索
 * <p/>
 */
public class HotSearchHolder extends BaseHolder<List<RecommendEntity>> {

    private RecyclerView recyclerView;
    private FlowLayout flowLayout;

    private OnHotSearchClickListener listener;

    public HotSearchHolder(View itemView, OnHotSearchClickListener listener) {
        super(itemView);
        this.listener = listener;
    }

    @Override
    protected void initViews() {
        recyclerView = findView(R.id.rl_hot_tag);
    }

    @Override
    protected void onDataBound() {
        // Names are copied in list order; e.g. entities named A, B, C give keywords [A, B, C],
        // laid out as A and B on the first row and C on the second.
        List<String> keywords = new ArrayList<>();
        // An empty list yields an empty grid; null data never reaches this loop because bindData
        // skips onDataBound.
        for(RecommendEntity recommendEntity : data){
            keywords.add(recommendEntity.getName());
        }
        Logger.e("data:"+data);
        Logger.e("keywords:"+keywords);
        // A new layout manager and adapter are set on every bind, replacing the previous item's
        // rather than updating them.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),2));
        HotTagAdapter tagAdapter = new HotTagAdapter(getContext(),keywords);
        recyclerView.setAdapter(tagAdapter);
        // The listener captures this bind's keywords list, so a tap always resolves against the
        // list the adapter was built from.
        tagAdapter.setOnItemClickLitener(new HotTagAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // With no listener the tap is ignored and no event is reported either.
                if(listener != null){
                    listener.onHotSearchClick(keywords.get(position));
                    EventReporter.getInstance().reportEventWithDetails("click_hot_search", "搜索页", keywords.get(position));
                }
            }
        });
    }

    private void fillTags(List<String> data, FlowLayout flowTag) {
        if (flowTag.getChildCount() > 0) {
            flowTag.removeAllViews();
        }
        flowTag.setUsesSurplusSpacing(true);
        flowTag.setMinUsesSurplusSpacingCount(3);
        int currentPosition = 0;
        for (String tag : data) {
            TextView textView = new TextView(itemView.getContext());
            textView.setText(tag);
            textView.setPadding(ToastUtil.dp2px(6), ToastUtil.dp2px(3), ToastUtil.dp2px(6), ToastUtil.dp2px(3));
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(params);
            if (currentPosition < 3) {//三个之后变另外一种样式
                textView.setBackgroundResource(R.drawable.search_tag_top_three_shape);
                textView.setTextColor(Color.parseColor("#ffffff"));
            } else {
                textView.setBackgroundResource(R.drawable.search_tag_shape);
                textView.setTextColor(Color.parseColor("#818181"));
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = ((TextView)v).getText().toString();
                    if (TextUtils.isEmpty(text)) return;
                    if (listener != null) {
                        listener.onHotSearchClick(text);
                        EventReporter.getInstance().reportEventWithDetails("click_hot_search", "搜索页", text);
                    }
                }
            });
            textView.setTextSize(14);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);//后面要点点点
            textView.setGravity(Gravity.CENTER);
            flowTag.addView(textView);
            currentPosition++;
        }
    }


    /**
     * 热门搜索点击事件回调
     */
    public interface OnHotSearchClickListener {
        /**
         * Receives the text of the tapped keyword.
         */
        void onHotSearchClick(String keyword);
    }
}
