/*
 * Wraps the repository's banner request as a task, so callers get the banners on the main thread.
 */
package com.elmevia.request;

import com.elmevia.data.entity.BannerEntity;
import com.elmevia.data.entity.DataEntity;
import com.elmevia.data.repository.DataRepository;

import io.reactivex.Observable;

/**
 * Loads the home page's banners.
 */
public class BannerUseCase extends BaseTask<DataEntity<BannerEntity>, BannerUseCase.BannerRequest> {
    @Override
    Observable<DataEntity<BannerEntity>> buildObservable(BannerRequest params) {
        return DataRepository.getInstance().getBanner();
    }

    /**
     * Carries nothing; buildObservable ignores it, and the private constructor leaves create as
     * the only way to make one.
     */
    public static class BannerRequest {
        private BannerRequest() {
        }

        public static BannerRequest create() {
            return new BannerRequest();
        }
    }
}
