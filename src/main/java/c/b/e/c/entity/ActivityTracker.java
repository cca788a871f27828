package c.b.e.c.entity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Single shared list of resolution activities. Registering one finishes the others.
 */
class ActivityTracker {
    static final ActivityTracker instance = new ActivityTracker();

    List<Activity> activities = new ArrayList<>(1);

    ActivityTracker() {
    }

    // finishes every other tracked activity that is still running, then tracks the given one
    void register(Activity activity) {
        // Finished activities stay listed until unregister removes them.
        for (Activity tracked : this.activities) {
            if (tracked != null && tracked != activity && !tracked.isFinishing()) {
                tracked.finish();
            }
        }

        // Adding the same activity twice stores it twice, and unregister removes only one entry.
        this.activities.add(activity);
    }

    void unregister(Activity activity) {
        this.activities.remove(activity);
    }
}
