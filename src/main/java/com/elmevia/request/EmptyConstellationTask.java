/*
 * Has the same parameter and result types as ConstellationContentTask, but issues no repository
 * request, and buildObservable returns null.
 */
package com.elmevia.request;

import com.elmevia.data.entity.ConstellationContentDataEntity;
import io.reactivex.Observable;

public class EmptyConstellationTask extends BaseTask<ConstellationContentDataEntity, String> {

    @Override
    Observable<ConstellationContentDataEntity> buildObservable(final String name) {
        return null;
    }


}
