/*
 * Passes the number, part id and type to the repository's setPartLike, which BaseTask runs in the
 * background.
 */
package com.elmevia.request;

import com.elmevia.data.entity.ResponseEntity;
import com.elmevia.data.repository.DataRepository;

import io.reactivex.Observable;

/**
 * Likes (type 1) or unlikes (type 0) a part for the user's number; code 1 means done.
 */
public class LikeRequest extends BaseTask<ResponseEntity, LikeRequest.LikeParams> {
    @Override
    Observable<ResponseEntity> buildObservable(LikeParams params) {
        return DataRepository.getInstance().setPartLike(params.lid, params.phone, params.type);
    }

    /**
     * Takes the number before the part id, while setPartLike gets the part id first, so the order
     * here must not be swapped.
     */
    public static LikeParams buildRequest(String phone, String lid, int type) {
        return new LikeParams(phone, lid, type);
    }

    public static class LikeParams {
        String phone;
        String lid;
        int type;

        private LikeParams(String phone, String lid, int type) {
            this.phone = phone;
            this.lid = lid;
            this.type = type;
        }
    }
}
