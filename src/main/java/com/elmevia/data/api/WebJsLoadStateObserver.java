/*
 * RxJava Observer for WebJsAPI load-state events that only logs each callback; the subclasses here
 * override onComplete and onError and call super.
 */
package com.elmevia.data.api;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import com.elmevia.util.Logger;

public class WebJsLoadStateObserver implements Observer {
    @Override
    public void onSubscribe(Disposable d) {
        Logger.e("====>WebJsLoadStateObserver onSubscribe ");
    }

    @Override
    public void onNext(Object value) {
        // Each value is cast to WebJsAPI and passed to onStateNext, which subclasses can override;
        // a value of any other type throws ClassCastException.
        onStateNext((WebJsAPI) value);
    }

    public void onStateNext(WebJsAPI value) {
        Logger.e("====>WebJsLoadStateObserver onNext ");
    }

    @Override
    public void onError(Throwable e) {
        Logger.e("====>WebJsLoadStateObserver onError e " + e);
    }

    @Override
    public void onComplete() {
        Logger.e("====>WebJsLoadStateObserver onComplete ");
    }
}
