package com.tencent.turingsmi.sdk;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the Turing touch-sampling SDK (not available here). It counts the touches the
 * game's wrapper hands it between start and stop; an upload answers the callback with mRetCode 0
 * when samples were taken, -1 otherwise (no server: nothing is sent).
 */
public final class TuringSMIService {
    /** The result handed to IDataCallBack.onUploadResult. */
    public static final class UploadResult {
        public final int mRetCode;

        UploadResult(int retCode) {
            mRetCode = retCode;
        }
    }

    /** The listener given to the touch wrapper. */
    public static final class TouchListener {
        public boolean onTouch(ITuringTouchWrapper wrapper, View view, MotionEvent event) {
            synchronized (TuringSMIService.class) {
                if (started) {
                    samples++;
                }
            }
            return false;
        }
    }

    private static TuringSMIJob job;
    private static IDataCallBack callback;
    private static boolean started;
    private static int samples;

    public static void init(Context context, TuringSMIJob turingJob) {
        job = turingJob;
    }

    public static String getSDKInfo() {
        if (job == null) {
            throw new IllegalStateException("not initialised");
        }
        return "turing stand-in, model " + (job.infoProvider == null ? "" : job.infoProvider.getModel());
    }

    public static synchronized void start(StartConfig config, IDataCallBack dataCallBack) {
        callback = dataCallBack;
        started = true;
        samples = 0;
        if (config.touchWrapper != null) {
            config.touchWrapper.onTuringTouchListener(new TouchListener());
        }
    }

    public static synchronized int getSampleCount() {
        return samples;
    }

    public static void upload(UploadConfig config) {
        IDataCallBack cb;
        int ret;
        synchronized (TuringSMIService.class) {
            cb = callback;
            ret = samples > 0 ? 0 : -1;
        }
        if (cb != null) {
            cb.onDataCallBack(true);
            cb.onUploadResult(new UploadResult(ret));
        }
    }

    public static synchronized void stop(StopConfig config) {
        started = false;
    }
}
