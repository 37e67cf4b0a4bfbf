/*
 * Asks the repository for a file URL entity for a URL and a type, with TYPE_DOWNLOAD (1) and
 * TYPE_PREVIEW (2) as the defined types. FileUrlParams takes its arguments as type then url, while
 * the repository call takes url first.
 */
package com.elmevia.request;

import com.elmevia.data.entity.DataEntity;
import com.elmevia.data.entity.FileUrlEntity;
import com.elmevia.data.repository.DataRepository;
import io.reactivex.Observable;

public class FileUrlTask extends BaseTask<DataEntity<FileUrlEntity>, FileUrlTask.FileUrlParams> {

    public static final int TYPE_DOWNLOAD = 1;
    public static final int TYPE_PREVIEW = 2;

    @Override
    Observable<DataEntity<FileUrlEntity>> buildObservable(FileUrlParams params) {
        return DataRepository.getInstance().getFileUrl(params.url, params.type);
    }

    public static class FileUrlParams {
        int type;
        String url;

        public FileUrlParams(int type, String url) {
            this.type = type;
            this.url = url;
        }

        public static FileUrlParams create(int type, String url) {
            return new FileUrlParams(type, url);
        }
    }
}
