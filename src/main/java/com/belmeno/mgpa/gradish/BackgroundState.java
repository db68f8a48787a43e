/*
 * Decides whether the app is in the foreground by counting started activities through one
 * lifecycle listener. It notes when the count drops to zero so that getBackgroundTime can report
 * how long the app has been away. State only changes after startListening has registered the
 * listener; until then the app counts as foreground and the background time stays 0.
 */
package com.belmeno.mgpa.gradish;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

/**
 * Foreground/background of the game from its started activities.
 */
public final class BackgroundState {
    public static volatile boolean isForeground = true;

    private static Application application;
    private static Application listeningTo;
    private static int startedActivities = 0;
    private static long backgroundSince = 0;

    public static void init(Context context) {
        application = (Application) context.getApplicationContext();
    }

    public static synchronized void startListening(Context context) {
        Application app = (Application) context.getApplicationContext();
        if (app == listeningTo) {
            return;
        }
        application = app;
        listeningTo = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
                isForeground = true;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Clamped at zero, since the listener may be registered while an activity is
                // already started, and that activity's stop then arrives without a matching start.
                startedActivities = Math.max(0, startedActivities - 1);
                if (startedActivities == 0) {
                    isForeground = false;
                    // elapsedRealtime keeps counting during deep sleep, so sleep time is part of
                    // the background time.
                    backgroundSince = SystemClock.elapsedRealtime();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /** Milliseconds in the background, 0 in the foreground. */
    public static long getBackgroundTime() {
        return isForeground ? 0 : SystemClock.elapsedRealtime() - backgroundSince;
    }
}
