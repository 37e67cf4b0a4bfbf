package com.elmevia.request;

import com.elmevia.util.RxHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * A request of the app: execute runs the observable that buildObservable makes for the params in
 * the background and delivers its items and its end or error to the observer on the main thread;
 * cancel disposes every running subscription of the task.
 */
public abstract class BaseTask<T, P> {
    private final CompositeDisposable disposables = new CompositeDisposable();

    abstract Observable<T> buildObservable(P params);

    public void execute(DisposableObserver<T> observer, P params) {
        RxHelper.checkNotNull(observer);
        addDisposable(buildObservable(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(observer));
    }

    public void cancel() {
        disposables.clear();
    }

    void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }
}
