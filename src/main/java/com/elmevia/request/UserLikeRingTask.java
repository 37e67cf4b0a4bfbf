package com.elmevia.request;

import com.elmevia.data.entity.DataEntity;
import com.elmevia.data.entity.RingEntity;
import com.elmevia.data.repository.DataRepository;
import io.reactivex.Observable;

/**
 * Loads the rings that the given phone number collected through the repository.
 */
public class UserLikeRingTask extends BaseTask<DataEntity<RingEntity>, String> {

    @Override
    Observable<DataEntity<RingEntity>> buildObservable(String phone) {
        return DataRepository.getInstance().getUserLikeRings(phone);
    }

}
