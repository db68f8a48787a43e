package com.tencent.turingsmi.sdk;

import android.app.Activity;

/** Stand-in for the Turing SDK's start config: where touches come from and what they are for. */
public class StartConfig {
    int scene;
    String uniqueId;
    Activity activity;
    ITuringTouchWrapper touchWrapper;
    DataUsageType dataUsageType;
    GestureType gestureType;

    public static StartConfig build() {
        return new StartConfig();
    }

    public StartConfig setScenes(int scene) {
        this.scene = scene;
        return this;
    }

    public StartConfig setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
        return this;
    }

    public StartConfig setMonitorActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public StartConfig setMonitorTouchWrapper(ITuringTouchWrapper touchWrapper) {
        this.touchWrapper = touchWrapper;
        return this;
    }

    public StartConfig setDataUsageType(DataUsageType type) {
        this.dataUsageType = type;
        return this;
    }

    public StartConfig setGestureType(GestureType type) {
        this.gestureType = type;
        return this;
    }
}
