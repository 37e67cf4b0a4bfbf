package com.elmevia.callback;

import com.elmevia.ui.widget.PageContainer;

/**
 * 介绍：带页面状态加载功能的接口
 * 这类接口都统一：extends {@link ContainerView}
 */
public interface ContainerView {

    /**
     * 介绍：Page容器的状态监听
     *
     * @param listener
     * @see PageContainer.PageState
     */
    void setPageListener(PageContainer.PageState listener);

}
