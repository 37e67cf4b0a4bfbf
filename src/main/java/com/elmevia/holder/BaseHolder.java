/*
 * Base for the list-row holders here. The constructor runs initViews once, so view lookups finish
 * before the subclass constructor body runs, and setData or bindData store the item and call
 * onDataBound to paint it. Subclass fields assigned in initViews must not have field initializers,
 * because Java runs those after super() and they would overwrite the lookups.
 */
package com.elmevia.holder;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表Item通用Holder
 *
 */
public abstract class BaseHolder<DATA> extends RecyclerView.ViewHolder {

    protected DATA data;
    protected int position;

    /**
     * Same view as the base class field; kept so getContext and findView can use it.
     */
    protected View itemView;
    public BaseHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        initViews();//初始化当前界面
    }

    /**
     * 获取当前Item的View
     */
    public View getItemView() {
        return itemView;
    }

    /**
     * 获取当前View的上下文
     */
    public Context getContext() {
        if (itemView != null) {
            return itemView.getContext();
        } else {
            return null;
        }
    }

    public DATA getData() {
        return data;
    }

    /**
     * 绑定数据
     */
    public void setData(DATA data, int position) {
        // position is stored before bindData so that onDataBound can already read it, e.g. for a
        // rank label.
        this.position = position;

        bindData(data);
    }

    public void bindData(DATA data) {
        this.data = data;
        // A null item is still stored, but onDataBound is skipped, so the views keep whatever the
        // previous item drew.
        if (data == null) return;
        onDataBound();
    }

    /**
     * 查找View小工具
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(@IdRes int id) {
        // The cast is unchecked and erased, so a view of the wrong type for the id fails with
        // ClassCastException at the caller's assignment, not here.
        return (T) itemView.findViewById(id);
    }

    /**
     * 初始化View
     */
    protected abstract void initViews();
    /**
     * 给View绑定数据
     */
    protected abstract void onDataBound();
}
