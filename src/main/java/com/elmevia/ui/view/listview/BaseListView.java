/*
 * Generic list base that puts one adapter over dataList. Each new row view gets a holder from the
 * subclass's getItemViewHolder, kept in the row's tag. A recycled row reuses that holder and is
 * rebound through the holder's setData. List positions, which count header rows, are turned into
 * data indexes before the subclass's onItemClick sees them. setData swaps the list reference and
 * redraws. notifyPlayStatus redraws on the UI thread.
 */
package com.elmevia.ui.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.elmevia.holder.BaseHolder;
import com.elmevia.util.ToastUtil;

import java.util.List;

/**
 * 列表基类：每行由getItemViewHolder()给出的Holder绘制，Holder存放在行View的tag中
 */
public abstract class BaseListView<T> extends ListView implements AdapterView.OnItemClickListener {

    protected List<T> dataList;
    protected BaseAdapter adapter;

    public BaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructors call this, so a subclass override runs before the subclass's own
        // fields are initialized and must not depend on them.
        initListView();
    }

    public BaseListView(Context context) {
        super(context);
        initListView();
    }

    protected void initListView() {
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return dataList == null ? 0 : dataList.size();
            }

            @Override
            public Object getItem(int position) {
                return dataList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @SuppressWarnings("unchecked")
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                BaseHolder<T> holder;
                if (convertView == null) {
                    holder = getItemViewHolder();
                    convertView = holder.getItemView();
                    // The tag is the only link from a recycled row back to its holder. getView
                    // reads it back here, and LocalMusicListView reads it back on clicks.
                    convertView.setTag(holder);
                } else {
                    // This cast holds because every row this adapter returns carries a
                    // BaseHolder<T> tag set above.
                    holder = (BaseHolder<T>) convertView.getTag();
                }
                holder.setData(dataList.get(position), position);
                return convertView;
            }
        };
        setAdapter(adapter);
        setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //去掉头部的行数，头部和底部的行不处理
        int index = position - getHeaderViewsCount();
        if (dataList == null || index < 0 || index >= dataList.size()) {
            return;
        }
        onItemClick(view, index, dataList);
    }

    /**
     * 条目点击，position为数据中的位置
     */
    protected void onItemClick(View view, int position, List<T> list) {
    }

    protected abstract BaseHolder<T> getItemViewHolder();

    public void setData(List<T> list) {
        dataList = list;
        adapter.notifyDataSetChanged();
    }

    /**
     * 播放状态变化时刷新所有条目，播放器回调可能不在主线程
     */
    protected void notifyPlayStatus() {
        ToastUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }
}
