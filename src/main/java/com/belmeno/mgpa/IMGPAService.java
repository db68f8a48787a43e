package com.belmeno.mgpa;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;

/**
 * The SDK as the game sees it. Get it with {@link #getInstance()}, call {@link #init(Context)}
 * once, then feed game data (keys are DataType numbers) and forward the Activity callbacks.
 */
public interface IMGPAService {

    static IMGPAService getInstance() {
        return MGPAService.INSTANCE;
    }

    /** Starts the SDK; true when the native library is loaded. */
    boolean init(Context context);

    /** Messages from the SDK to the game (screen record, vendor thermal level, pre-download switch). */
    void registerCallback(Callback callback);

    void updateGameInfo(int key, String value);

    /** Keys are DataType numbers as strings. */
    void updateGameInfo(HashMap<String, String> data);

    /** Samples such as the FPS of the last frames. */
    void updateSampleData(int key, float[] samples);

    void onActivityStart(Activity activity);

    void onActivityStop(Activity activity);

    void onActivityConfigurationChanged(Activity activity, Configuration newConfig);

    interface Callback {
        /** source: a MessageSource name; data: JSON. */
        void notifySystemInfo(String source, String data);
    }

    /** The game's touch events, for touch sampling without an Activity. */
    interface TouchEventWrapper {
        void onTuringTouchListener(TouchEventListener listener);
    }

    interface TouchEventListener {
        boolean onTouch(TouchEventWrapper wrapper, View view, MotionEvent event);
    }
}
