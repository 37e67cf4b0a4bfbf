package com.elmevia.callback;

/**
 * 分页型 Paged View
 * 能够感知{@link #showMoreError(String)}  加载更多的错误
 * 能够展示{@link #showPage(Object)}      第1页的内容
 * 能够展示{@link #showMore(Object)}      更多的内容
 */
public interface PagedView<T> extends DataView<T> {

    /**
     * 展示错误
     *
     * @param errorTips
     */
    void showError(String errorTips);

    /**
     * 加载更多错误（更多错误提示）
     *
     * @param errorTips
     */
    void showMoreError(String errorTips);

    /**
     * 分页情况的第一页
     *
     * @param page
     */
    void showPage(T page);

    /**
     * 分页情况的更多
     *
     * @param more
     */
    void showMore(T more);


}
