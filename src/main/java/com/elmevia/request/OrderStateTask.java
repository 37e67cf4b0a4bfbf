/*
 * Queries the order state for a phone straight from the repository, without CheckUserStateTask's
 * phone-type branching or UserStateManager update.
 */
package com.elmevia.request;

import com.elmevia.data.entity.OrderStateEntity;
import com.elmevia.data.repository.DataRepository;
import io.reactivex.Observable;

public class OrderStateTask extends BaseTask<OrderStateEntity, String> {

    @Override
    Observable<OrderStateEntity> buildObservable(String phone) {
        return DataRepository.getInstance().getOrderState(phone);
    }

}
