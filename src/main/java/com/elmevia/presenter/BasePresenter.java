/*
 * Base for presenters that run one BaseTask. start and refresh go through loadIfIdle, which sets
 * loading and calls the loadData hook only when a task exists and none is running. Subclasses
 * execute the task in loadData with a BaseSubscriber; onNext leaves loading set until onComplete
 * or onError clears it.
 */
package com.elmevia.presenter;

import android.content.Context;

import com.elmevia.request.BaseTask;
import com.elmevia.util.Logger;
import io.reactivex.observers.DisposableObserver;

public class BasePresenter implements Presenter {

    protected BaseTask useCase;
    protected boolean loading;
    protected Context context;

    public BasePresenter(Context context){
        this(context,null);
    }

    public BasePresenter(Context context, BaseTask useCase) {
        this.context = context;
        this.useCase = useCase;
    }

    @Override
    public void start() {
        refresh();
    }

    public void refresh(){
        loadIfIdle();
    }

    protected void loadIfIdle(){
        if (loading) return;
        // With the one-argument constructor the task is null, so nothing loads and loading stays
        // false.
        if (useCase != null) {
            loading=true;
            loadData();
        }
    }

    protected void loadData(){

    }

    public boolean isLoading(){
        return loading;
    }

    abstract class BaseSubscriber<T> extends DisposableObserver<T> {

        @Override
        public void onError(Throwable e) {
            Logger.e("=="+"onError=="+e);
            loading = false;
        }

        @Override
        public void onComplete() {
            loading = false;
        }
    }

    @Override
    public void unsubscribe(){
        useCase.cancel();
    }
}
