package com.elmevia.callback;

/**
 * Content View
 * 继承 {@link  DataView}
 * 介绍：能够展示 数据（内容） 和 错误提示
 * {@link #showContent(Object)} 内容展示
 * {@link #showError(String)}   错误提示展示
 */
public interface ContentView<T> extends DataView<T> {

    /**
     * 展示错误
     *
     * @param errorTips 介绍：代表错误的提示信息
     */
    void showError(String errorTips);

    /**
     * 请求数据的内容，展示在ui上
     *
     * @param content 介绍：代表请求数据的内容
     */
    void showContent(T content);

}
