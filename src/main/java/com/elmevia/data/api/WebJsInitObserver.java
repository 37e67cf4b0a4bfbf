/*
 * RxJava Observer that logs WebJsAPI init notifications, tagged with name. The subclasses here
 * override onComplete and onError, call super to keep the log line, and add their own handling.
 */
package com.elmevia.data.api;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import com.elmevia.util.Logger;

public class WebJsInitObserver implements Observer {

    String name;

    public WebJsInitObserver(String name) {
        this.name = name;
    }

    @Override
    public void onSubscribe(Disposable d) {
        Logger.e("====>WebJsInitObserver onSubscribe name="+name);
    }

    @Override
    public void onNext(Object value) {
        // Each emitted value is cast to Integer, so a value of any other type throws
        // ClassCastException here.
        logValue((Integer) value);
    }

    public void logValue(Integer value) {
        Logger.e("====>WebJsInitObserver onNext value="+value+"name=" + name);
    }

    @Override
    public void onError(Throwable e) {
        Logger.e("====>WebJsInitObserver onError e " + e);
    }

    @Override
    public void onComplete() {
        Logger.e("====>WebJsInitObserver onComplete name="+name);
    }
}
