/*
 * In both base presenters here, start triggers a load and unsubscribe cancels the task.
 */
package com.elmevia.presenter;

public interface Presenter {

    void start();

    void unsubscribe();
}
