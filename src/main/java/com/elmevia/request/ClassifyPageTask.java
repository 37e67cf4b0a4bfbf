package com.elmevia.request;

import com.elmevia.data.entity.ClassifyPage;
import com.elmevia.data.entity.DataEntity;
import com.elmevia.data.entity.PartEntity;
import com.elmevia.data.repository.DataRepository;

/**
 * Fetches the recommended ring parts and the recommended tag parts, then zips both pages into one
 * ClassifyPage.
 */
public class ClassifyPageTask extends BaseTask<ClassifyPage, Void> {

    @Override
    b.a.x<ClassifyPage> buildObservable(Void aVoid) {
        // Zip emits only after both requests have returned. An error from either request fails the
        // whole page.
        return b.a.x.b(
                DataRepository.getInstance().getPartList(PartListTask.CATEGORY_RING, 0, 0, -1, PartListTask.TYPE_RECOMMEND),
                DataRepository.getInstance().getPartList(PartListTask.CATEGORY_TAG, 0, 0, -1, PartListTask.TYPE_RECOMMEND),
                new b.a.f.c_2<DataEntity<PartEntity>, DataEntity<PartEntity>, ClassifyPage>() {
                    @Override
                    public ClassifyPage a(DataEntity<PartEntity> partPage, DataEntity<PartEntity> tagPage) throws Exception {
                        ClassifyPage page = new ClassifyPage();
                        page.setPartEntities(partPage.getList());
                        page.setTagEntities(tagPage.getList());
                        return page;
                    }
                });
    }
}
