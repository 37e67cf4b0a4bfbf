/*
 * Sends three strings, key, value and extra, to the repository's generic request and returns its
 * untyped observable. GenericParams can be built only through create, and the enclosing task reads
 * its private fields directly.
 */
package com.elmevia.request;

import com.elmevia.data.repository.DataRepository;
import io.reactivex.Observable;

public class GenericRequestTask extends BaseTask<Object, GenericRequestTask.GenericParams> {

    @Override
    Observable<Object> buildObservable(GenericParams params) {
        return DataRepository.getInstance().requestGeneric(params.key, params.value, params.extra);
    }

    public static class GenericParams {
        private String key;
        private String value;
        private String extra;

        private GenericParams(String key, String value, String extra) {
            this.key = key;
            this.value = value;
            this.extra = extra;
        }

        public static GenericParams create(String key, String value, String extra) {
            return new GenericParams(key, value, extra);
        }
    }

}
