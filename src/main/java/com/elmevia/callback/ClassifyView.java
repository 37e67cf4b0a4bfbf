package com.elmevia.callback;

import com.elmevia.data.entity.ClassifyPage;

/**
 * Classification view; the two methods mirror onSuccess and onError.
 */
public interface ClassifyView extends DataView<ClassifyPage> {

    /**
     * @param classifyPage
     * @see ClassifyView#onSuccess(Object)
     */
    void showClassify(ClassifyPage classifyPage);

    /**
     * @param errorTips
     * @see ClassifyView#onError(String)
     */
    void showClassifyError(String errorTips);

}
