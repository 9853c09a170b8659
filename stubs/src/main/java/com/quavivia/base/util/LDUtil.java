/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.UUID;

public final class LDUtil {
    private static WeakReference<Activity> topActivity = new WeakReference<>(null);
    private static Application trackedApp;

    private LDUtil() {
    }

    public static String genUUID() {
        return UUID.randomUUID().toString();
    }

    /** The activity last resumed and not yet paused; null when none is in front. */
    public static Activity getTopActivity() {
        return topActivity.get();
    }

    /** Follows the app's activities from now on; once per app. */
    public static synchronized void trackActivities(Application app) {
        if (trackedApp == app) {
            return;
        }
        trackedApp = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                topActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (topActivity.get() == activity) {
                    topActivity = new WeakReference<>(null);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
