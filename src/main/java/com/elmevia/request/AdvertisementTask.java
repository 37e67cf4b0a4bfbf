/*
 * Returns the repository's advertisement observable directly, and the Void argument is never read,
 * so callers may pass null.
 */
package com.elmevia.request;

import com.elmevia.data.entity.AdvertisementEntity;
import com.elmevia.data.repository.DataRepository;
import io.reactivex.Observable;

public class AdvertisementTask extends BaseTask<AdvertisementEntity, Void> {

    @Override
    Observable<AdvertisementEntity> buildObservable(Void v) {
        return DataRepository.getInstance().getAdvertisement();
    }


}
