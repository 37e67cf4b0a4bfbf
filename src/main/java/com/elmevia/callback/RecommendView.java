/*
 * Data view that receives a RecommendPage or an error text.
 */
package com.elmevia.callback;

import com.elmevia.data.entity.RecommendPage;

public interface RecommendView extends DataView<RecommendPage> {

    void showRecommend(RecommendPage recommendPage);

    void showRecommendError(String errorTips);

}
