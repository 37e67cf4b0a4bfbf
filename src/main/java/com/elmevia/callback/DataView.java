package com.elmevia.callback;

/**
 * data View
 * 能够感知
 * 1. {@link ContainerView#setPageListener(com.elmevia.ui.widget.PageContainer.PageState)} 感知UI的状态
 * 2. {@link DataView#onSuccess(Object)} 感知数据读取成功
 * 3. {@link DataView#onError(String)} 感知数据读取失败
 */
public interface DataView<T> extends ContainerView {

    /**
     * 当数据源读取回调成功时：
     *
     * @param data 介绍：代表数据
     */
    void onSuccess(T data);

    /**
     * 当数据源读取回调失败时：
     *
     * @param errorTips 介绍：代表错误提示信息
     */
    void onError(String errorTips);

}
