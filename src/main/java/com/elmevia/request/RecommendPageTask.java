/*
 * Builds a RecommendPage from the part list of the category given to the constructor. getPartList
 * is called with that category and then the fixed values 0, 0, -1 and 1, and the resulting list
 * becomes the page's class infos.
 */
package com.elmevia.request;

import com.elmevia.data.entity.DataEntity;
import com.elmevia.data.entity.PartEntity;
import com.elmevia.data.entity.RecommendPage;
import com.elmevia.data.repository.DataRepository;
import io.reactivex.Observable;
import io.reactivex.functions.Function;

public class RecommendPageTask extends BaseTask<RecommendPage, Void> {

    /**
     * The field is public and mutable, and it is read each time buildObservable runs, so a change
     * before the next call changes the requested category.
     */
    public int categoryId;

    public RecommendPageTask(int categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    Observable<RecommendPage> buildObservable(Void aVoid) {
        return DataRepository.getInstance().getPartList(categoryId, 0, 0, -1, 1).map(new Function<DataEntity<PartEntity>, RecommendPage>() {
            @Override
            public RecommendPage apply(DataEntity<PartEntity> entity) throws Exception {
                RecommendPage recommendPage = new RecommendPage();
                recommendPage.setClassInfos(entity.getList());
                return recommendPage;
            }
        });
    }
}
