package com.elmevia.request;

import com.elmevia.data.entity.ConstellationContentDataEntity;

/**
 * buildObservable returns null, so this task yields no observable.
 */
public class EmptyConstellationTask extends BaseTask<ConstellationContentDataEntity, String> {

    @Override
    b.a.x<ConstellationContentDataEntity> buildObservable(final String name) {
        return null;
    }


}
