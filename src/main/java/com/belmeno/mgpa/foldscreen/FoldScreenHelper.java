/*
 * Tracks whether a foldable screen is flat, half folded or folded, and reports each change to a
 * single registered listener. The Activity lifecycle hooks drive it. On start it asks
 * FoldStatusProbeD, then FoldStatusProbeA. Only when neither is supported does it subscribe to
 * Jetpack WindowManager layout updates, which reach LayoutStateCallback on the main thread through
 * MainThreadExecutor. Configuration changes query the probes again, and stop removes the layout
 * listener. Every path ends in notifyFoldChange, which stores the last status and calls the
 * listener only when the value differs.
 */
package com.belmeno.mgpa.foldscreen;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import androidx.core.util.Consumer;
import androidx.window.java.layout.WindowInfoTrackerCallbackAdapter;
import androidx.window.layout.DisplayFeature;
import androidx.window.layout.FoldingFeature;
import androidx.window.layout.WindowInfoTracker;
import androidx.window.layout.WindowLayoutInfo;

import com.belmeno.mgpa.foldscreen.impl.FoldDeviceCheck;
import com.belmeno.mgpa.foldscreen.impl.FoldStatusProbeA;
import com.belmeno.mgpa.foldscreen.impl.FoldStatusProbeD;

import java.util.List;
import java.util.concurrent.Executor;

public class FoldScreenHelper {

    private static final String TAG = "MGPA-FoldScreenHelper";

    public static final int STATUS_FLAT = 0;        // 平展
    public static final int STATUS_HALF_FOLD = 1;   // 半折叠
    public static final int STATUS_FOLD = 2;        // 折叠
    public static final int UNKNOWN = -1;           // 未初始化

    /**
     * Eagerly created single instance; getInstance returns this same object.
     */
    public static final FoldScreenHelper INSTANCE = new FoldScreenHelper();

    private static OnFoldChangeNotifier mListener;

    private final LayoutStateCallback layoutStateChangeCallback = new LayoutStateCallback();
    private WindowInfoTrackerCallbackAdapter windowInfoTracker;
    private final MainThreadExecutor mExecutor = new MainThreadExecutor();
    /**
     * Starts as UNKNOWN so that the first real status always differs from it and is reported.
     */
    private int mFoldStatus = UNKNOWN;
    private Context mAppContext = null;

    private FoldScreenHelper() {
    }

    public static FoldScreenHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Drops repeats: reporting FLAT twice in a row changes nothing the second time. The listener
     * runs on the caller's thread, which is the main thread when the call comes from
     * LayoutStateCallback.
     */
    private void notifyFoldChange(int foldStatus) {
        if (foldStatus == mFoldStatus) {
            return;
        }
        mFoldStatus = foldStatus;

        if (mListener != null) {
            mListener.onFoldChange(foldStatus);
        }
    }

    public Context getAppContext() {
        return mAppContext;
    }

    public int getFoldStatus() {
        return mFoldStatus;
    }

    /**
     * Keeps the application context of the given context.
     *
     * @param context context
     */
    public void init(Context context) {
        if (context != null) {
            // Keeps the application context rather than the given one, so this process-wide
            // singleton holds no Activity; a null argument leaves the earlier value in place.
            mAppContext = context.getApplicationContext();
        }
    }

    public boolean isFoldDevice() {
        return FoldDeviceCheck.isFoldDevice();
    }

    /**
     * this function should be called when Activity's onConfigurationChanged is called
     *
     * @param activity Activity
     * @param newConfig Configuration
     */
    public void onActivityConfigurationChange(Activity activity, Configuration newConfig) {
        // There is no WindowManager branch here; if neither probe is supported, updates come only
        // from the layout listener added in onActivityStart.
        if (FoldStatusProbeD.isSupported()) {
            int foldStatus = FoldStatusProbeD.getFoldStatus(activity);
            notifyFoldChange(foldStatus);
        } else if (FoldStatusProbeA.isSupported()){
            int foldStatus = FoldStatusProbeA.getFoldStatus(activity);
            notifyFoldChange(foldStatus);
        }
    }

    /**
     * this function should be called when Activity's onStart is called
     *
     * @param activity Activity
     */
    public void onActivityStart(Activity activity) {
        // Any Throwable, including one raised while building the tracker, is printed and
        // swallowed, so this hook does not throw into the Activity's onStart.
        try {
            if (FoldStatusProbeD.isSupported()) {
                int foldStatus = FoldStatusProbeD.getFoldStatus(activity);
                notifyFoldChange(foldStatus);
            } else if (FoldStatusProbeA.isSupported()) {
                int foldStatus = FoldStatusProbeA.getFoldStatus(activity);
                notifyFoldChange(foldStatus);
            } else {
                // A new adapter is made on each start and overwrites the field, so onActivityStop
                // removes the callback from the most recently created tracker.
                windowInfoTracker = new WindowInfoTrackerCallbackAdapter(WindowInfoTracker.Companion.getOrCreate(activity));
                windowInfoTracker.addWindowLayoutInfoListener(activity, mExecutor, layoutStateChangeCallback);
            }
        }  catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * this function should be called when Activity's onStop is called
     *
     * @param activity Activity
     */
    public void onActivityStop(Activity activity) {
        if (windowInfoTracker != null) {
            // Removal is matched by the shared layoutStateChangeCallback instance, the same object
            // that was added in onActivityStart.
            windowInfoTracker.removeWindowLayoutInfoListener(layoutStateChangeCallback);
        }
    }

    /**
     * 注册折叠状态监听器
     * @param listener 监听器
     */
    public void registerFoldChangeListener(OnFoldChangeNotifier  listener) {
        // Only one listener is held; registering again replaces the previous one, and passing null
        // stops notifications.
        mListener = listener;
    }


    public static class MainThreadExecutor implements Executor {
        /**
         * Bound to the main looper, so every command posted through execute runs on the UI thread
         * whatever thread submits it.
         */
        public Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }

    }


    /**
     * Non-static inner class so it can read mFoldStatus and call notifyFoldChange on the outer
     * helper.
     */
    public class LayoutStateCallback implements Consumer<WindowLayoutInfo> {


        @Override
        public void accept(WindowLayoutInfo windowLayoutInfo) {
            try {
                List<DisplayFeature> displayFeatures = windowLayoutInfo.getDisplayFeatures();
                // Defaults to the current status, so a feature or state not matched below reports
                // nothing, because notifyFoldChange ignores an unchanged value.
                int foldStatus = mFoldStatus;
                // A layout with no display features is treated as folded.
                if (displayFeatures.isEmpty()) {
                    foldStatus = STATUS_FOLD; // folded
                } else {
                    // Only the first feature is examined; any others are ignored.
                    DisplayFeature feature = displayFeatures.get(0);
                    // the display feature will be a FoldingFeature only on foldable devices
                    if (feature instanceof FoldingFeature) {
                        // The state is matched by its string form: FLAT gives STATUS_FLAT (0),
                        // HALF_OPENED gives STATUS_HALF_FOLD (1), and any other string keeps the
                        // previous status.
                        String state = ((FoldingFeature) feature).getState().toString();
                        if ("FLAT".equals(state)) {
                            foldStatus = STATUS_FLAT;
                        } else if ("HALF_OPENED".equals(state)) {
                            foldStatus = STATUS_HALF_FOLD;        // half folded
                        }
                    }
                }
                notifyFoldChange(foldStatus);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


}
