/*
 * Builds the classification page from two recommended part lists fetched in parallel from the
 * repository. The first uses CATEGORY_RING and the second CATEGORY_TAG, and both pass 0, 0, -1 and
 * TYPE_RECOMMEND as the remaining arguments.
 */
package com.elmevia.request;

import com.elmevia.data.entity.ClassifyPage;
import com.elmevia.data.entity.DataEntity;
import com.elmevia.data.entity.PartEntity;
import com.elmevia.data.repository.DataRepository;
import io.reactivex.Observable;
import io.reactivex.functions.BiFunction;

public class ClassifyPageTask extends BaseTask<ClassifyPage, Void> {

    @Override
    Observable<ClassifyPage> buildObservable(Void aVoid) {
        // zip pairs the first item of each source into one ClassifyPage, and an error from either
        // request fails the whole page.
        return Observable.zip(
                DataRepository.getInstance().getPartList(PartListTask.CATEGORY_RING, 0, 0, -1, PartListTask.TYPE_RECOMMEND),
                DataRepository.getInstance().getPartList(PartListTask.CATEGORY_TAG, 0, 0, -1, PartListTask.TYPE_RECOMMEND),
                new BiFunction<DataEntity<PartEntity>, DataEntity<PartEntity>, ClassifyPage>() {
                    @Override
                    public ClassifyPage apply(DataEntity<PartEntity> partPage, DataEntity<PartEntity> tagPage) throws Exception {
                        ClassifyPage page = new ClassifyPage();
                        page.setPartEntities(partPage.getList());
                        page.setTagEntities(tagPage.getList());
                        return page;
                    }
                });
    }
}
