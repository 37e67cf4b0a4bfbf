/*
 * Fetches the PhoneRegularEntity data from the repository in one call with no inputs, and never
 * reads the Void parameter.
 */
package com.elmevia.request;

import com.elmevia.data.entity.DataEntity;
import com.elmevia.data.entity.PhoneRegularEntity;
import com.elmevia.data.repository.DataRepository;
import io.reactivex.Observable;

public class PhoneRegularTask extends BaseTask<DataEntity<PhoneRegularEntity>, Void> {

    @Override
    Observable<DataEntity<PhoneRegularEntity>> buildObservable(Void aVoid) {
        return DataRepository.getInstance().getPhoneRegular();
    }


}
