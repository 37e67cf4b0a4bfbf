/*
 * Fetches recommendations for an Integer type passed on as given, and TYPE_HOME (2) is the one
 * type named here.
 */
package com.elmevia.request;

import com.elmevia.data.entity.DataEntity;
import com.elmevia.data.entity.RecommendEntity;
import com.elmevia.data.repository.DataRepository;
import io.reactivex.Observable;

public class RecommendTask extends BaseTask<DataEntity<RecommendEntity>, Integer> {

    public final static int TYPE_HOME = 2;

    @Override
    Observable<DataEntity<RecommendEntity>> buildObservable(Integer type) {
        return DataRepository.getInstance().getRecommend(type);
    }

}
