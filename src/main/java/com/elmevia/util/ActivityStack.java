/*
 * Holds one app-wide list of activities in the order they were added, with the last one added at
 * the top. The list has no locking.
 */
package com.elmevia.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The live BaseActivity screens, last added on top.
 */
public class ActivityStack {
    private static final ActivityStack instance = new ActivityStack();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        // List.remove drops only the first equal entry, wherever it sits. Removing an activity
        // that is not in the list does nothing.
        activities.remove(activity);
    }

    /**
     * Null when no screen is open.
     */
    public Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }
}
