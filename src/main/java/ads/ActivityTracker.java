/*
 * Tracks the foreground activity through lifecycle callbacks. On every resume it asks each
 * registered listener to show its ad in the activity that just resumed. One lazily created shared
 * instance holds both the listener list and the current activity.
 */
package ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    public static ActivityTracker instance;
    public List<AdMarker> listeners = new ArrayList<>();
    public Activity currentActivity;

    /**
     * Creates the shared instance on the first call; the check and the assignment are not
     * synchronized.
     */
    public static ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    public void removeListener(AdMarker listener) {
        if (listener != null) {
            this.listeners.remove(listener);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Comparing with the stored activity stops a late pause of an older activity from clearing
        // a newer one that has already resumed.
        if (this.currentActivity == activity) {
            this.currentActivity = null;
        }

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.currentActivity = activity;
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            RewardAdController2 controller = (RewardAdController2) iterator.next();
            controller.showAd(activity);
        }

    }

    public void addListener(AdMarker listener) {
        // Null listeners and ones already registered are ignored, so each listener gets showAd at
        // most once per resume.
        if (listener != null && !this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }

    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }
}
