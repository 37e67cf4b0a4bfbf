package com.elmevia.data.api;

import b.a.ad;
import b.a.c.c_2;

import com.elmevia.util.Logger;

public class WebJsLoadStateObserver implements ad {
    @Override
    public void onSubscribe(c_2 d) {
        Logger.e("====>WebJsLoadStateObserver onSubscribe ");
    }

    @Override
    public void onNext(Object value) {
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
