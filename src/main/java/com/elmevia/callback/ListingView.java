package com.elmevia.callback;

/**
 * ListingView 代表了继承DataView
 * {@link #showList(Object)} 展示List 的内容
 */
public interface ListingView<T> extends DataView<T> {

    /**
     * 展示错误
     *
     * @param errorTips 错误提示
     */
    void showError(String errorTips);

    /**
     * 展示list类型
     *
     * @param list
     */
    void showList(T list);

}
