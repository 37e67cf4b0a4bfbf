/*
 * Hands a ring id, number and collect type unchanged to the repository's setRingLike; BaseTask
 * runs it in the background and delivers the answer on the main thread.
 */
package com.elmevia.request;

import com.elmevia.data.entity.ResponseEntity;
import com.elmevia.data.repository.DataRepository;

import io.reactivex.Observable;

/**
 * Adds a ring to the user's collection (type 1) or removes it (type 0).
 */
public class CollectRingRequest extends BaseTask<ResponseEntity, CollectRingRequest.CollectParams> {
    @Override
    Observable<ResponseEntity> buildObservable(CollectParams params) {
        return DataRepository.getInstance().setRingLike(params.ringId, params.phone, params.type);
    }

    /**
     * The private constructor makes this the only way to build params; the ring id comes before
     * the number here.
     */
    public static CollectParams buildParams(String ringId, String phone, int type) {
        return new CollectParams(ringId, phone, type);
    }

    public static class CollectParams {
        String ringId;
        String phone;
        int type;

        private CollectParams(String ringId, String phone, int type) {
            this.ringId = ringId;
            this.phone = phone;
            this.type = type;
        }
    }
}
