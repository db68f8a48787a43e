// Stand-in for the GCloud voice engine (GVoice, an outside voice SDK with its servers; not rebuilt). It records no
// sound: a recording is a file it creates at the path given, a playback plays nothing. What it does keep is the
// engine's order of work: init first, one recording and one playback at a time, and their ends reported to the
// Notify when the caller polls.
package com.gcloudsdk.gcloud.voice;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GCloudVoiceEngine {
    public static final int OK = 0;
    public static final int ERROR_NOT_INIT = 0x1001;
    public static final int ERROR_STATE = 0x1002;
    public static final int ERROR_FILE = 0x1003;

    /** The SDK's own static that callers read to have the class loaded. */
    public static int a = 0;

    public interface Notify {
        void onRecordDone(int code, String filePath);

        void onPlayDone(int code, String filePath);
    }

    private static GCloudVoiceEngine instance;
    private final List<Runnable> pending = new ArrayList<>();
    private Context context;
    private Notify notify;
    private String recording;
    private String playing;

    public static synchronized GCloudVoiceEngine getInstance() {
        if (instance == null) {
            instance = new GCloudVoiceEngine();
        }
        return instance;
    }

    public synchronized int init(Context context, Activity activity) {
        this.context = context;
        return OK;
    }

    public synchronized void setNotify(Notify notify) {
        this.notify = notify;
    }

    public synchronized int startRecording(String filePath) {
        if (context == null) {
            return ERROR_NOT_INIT;
        }
        if (recording != null) {
            return ERROR_STATE;
        }
        try {
            File file = new File(filePath);
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            return ERROR_FILE;
        }
        recording = filePath;
        return OK;
    }

    public synchronized int stopRecording() {
        if (recording == null) {
            return ERROR_STATE;
        }
        final String done = recording;
        recording = null;
        pending.add(() -> notify.onRecordDone(OK, done));
        return OK;
    }

    public synchronized int playRecordedFile(String filePath) {
        if (context == null) {
            return ERROR_NOT_INIT;
        }
        if (filePath == null || !new File(filePath).isFile()) {
            return ERROR_FILE;
        }
        playing = filePath;
        final String done = filePath;
        pending.add(() -> {
            synchronized (this) {
                if (done.equals(playing)) {
                    playing = null;
                    notify.onPlayDone(OK, done);
                }
            }
        });
        return OK;
    }

    public synchronized int stopPlayFile() {
        if (playing == null) {
            return ERROR_STATE;
        }
        playing = null;
        return OK;
    }

    public synchronized boolean isPlaying() {
        return playing != null;
    }

    /** Reports what finished since the last poll. */
    public int poll() {
        List<Runnable> due;
        synchronized (this) {
            if (notify == null) {
                return OK;
            }
            due = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable r : due) {
            r.run();
        }
        return OK;
    }
}
