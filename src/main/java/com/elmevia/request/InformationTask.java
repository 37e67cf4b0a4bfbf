/*
 * Loads the information list from the repository, always passing the string "-1" as the argument,
 * and never reads the Void parameter.
 */
package com.elmevia.request;

import com.elmevia.data.entity.DataEntity;
import com.elmevia.data.entity.InformationEntity;
import com.elmevia.data.repository.DataRepository;
import io.reactivex.Observable;

public class InformationTask extends BaseTask<DataEntity<InformationEntity>, Void> {

    @Override
    Observable<DataEntity<InformationEntity>> buildObservable(Void aVoid) {
        return DataRepository.getInstance().getInformation("-1");
    }


}
