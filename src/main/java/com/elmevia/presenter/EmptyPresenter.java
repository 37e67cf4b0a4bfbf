/*
 * A class with no members that implements no interface, not even Presenter.
 */
package com.elmevia.presenter;

public class EmptyPresenter {
}
