package com.elmevia.request;

import com.elmevia.data.entity.DataEntity;
import com.elmevia.data.entity.LikedPartEntity;
import com.elmevia.data.repository.DataRepository;
import io.reactivex.Observable;

/**
 * Loads a page of LikedPartEntity items by name. The page number is passed to the repository as given.
 */
public class EntityTask extends BaseTask<DataEntity<LikedPartEntity>, EntityTask.EntityParams> {

    @Override
    Observable<DataEntity<LikedPartEntity>> buildObservable(EntityParams params) {
        return DataRepository.getInstance().getUserLikes(params.name, params.page);
    }

    public static class EntityParams {
        String name;
        int page;

        private EntityParams(String name, int page) {
            this.name = name;
            this.page = page;
        }

        public static EntityParams create(String name, int page) {
            return new EntityParams(name, page);
        }
    }
}
