/*
 * Keeps the open activities in one list shared by the whole process, so they can all be finished
 * together. Each activity has to add itself and remove itself. create always returns the same
 * single instance.
 */
package com.wutl.common.ui;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open activities of the process, so that all of them can be closed at once (logout).
 */
public class WActivityStack {
    private static WActivityStack instance;
    private final List<Activity> activities = new ArrayList<Activity>();

    public static synchronized WActivityStack create() {
        if (instance == null) {
            instance = new WActivityStack();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void finishAllActivity() {
        // The loop works on a copy, and the list is cleared first, so a removeActivity call made
        // while the activities finish cannot change the list during the loop.
        List<Activity> all = new ArrayList<Activity>(activities);
        activities.clear();
        for (Activity activity : all) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
