package com.elmevia.util;

/**
 * Precondition of a task's execute: the observer must be given.
 */
public class RxHelper {

    public static <T> T checkNotNull(T observer) {
        if (observer == null) {
            throw new NullPointerException("observer == null");
        }
        return observer;
    }
}
