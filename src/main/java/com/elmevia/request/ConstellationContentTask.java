/*
 * Fetches constellation content for the given name from the repository, always passing -1 as the
 * second argument, and returns that observable unchanged.
 */
package com.elmevia.request;

import com.elmevia.data.entity.ConstellationContentDataEntity;
import com.elmevia.data.repository.DataRepository;
import io.reactivex.Observable;

public class ConstellationContentTask extends BaseTask<ConstellationContentDataEntity, String> {

    @Override
    Observable<ConstellationContentDataEntity> buildObservable(final String name) {
        return DataRepository.getInstance().getConstellationContent(name, -1);
    }


}
