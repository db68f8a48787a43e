/*
 * Implements VoiceManager on the GCloud voice engine and also acts as the engine's Notify, so a
 * finished recording comes back through onRecordDone to the callback that startRecord stored.
 * initVoice must run first: it sets up the engine, the cache folder and the enabled flag. The
 * playback and recording calls do nothing, or return false, while enabled is false. A finished
 * playback is only logged.
 */
package com.tencent.grobot.gcloud;

import android.app.Activity;
import android.content.Context;

import com.gcloudsdk.gcloud.voice.GCloudVoiceEngine;
import com.tencent.grobot.core.VoiceCallback;
import com.tencent.grobot.system.AppContexts;
import com.tencent.grobot.voice.VoiceManager;
import com.tencent.up.nb.core.utils.TLog;

import java.io.File;

/**
 * Voice messages through the GCloud voice engine: a recording goes to a file under the cache
 * directory, whose path is the audio id that playVoice takes. The engine reports finished
 * recordings and playbacks when polled.
 */
public class GVoiceManager implements VoiceManager, GCloudVoiceEngine.Notify {
    private static final String TAG = "GVoiceManager";
    private GCloudVoiceEngine engine;
    private boolean enabled;
    private File voiceDir;
    private VoiceCallback recordCallback;

    @Override
    public void initVoice(Context context, String openId) {
        engine = GCloudVoiceEngine.getInstance();
        Context host = AppContexts.hostActivity();
        // The host is passed to the engine only when it really is an Activity; otherwise the
        // engine gets null.
        int code = engine.init(context.getApplicationContext(), host instanceof Activity ? (Activity) host : null);
        engine.setNotify(this);
        voiceDir = new File(context.getCacheDir(), "grobot_voice");
        voiceDir.mkdirs();
        // Any nonzero init result leaves the manager disabled, though the notify target and voice
        // folder are still set up.
        enabled = code == 0;
        TLog.d(TAG, "initVoice openId=" + openId + ", code=" + code);
    }

    @Override
    public boolean isVoiceEnabled() {
        return enabled;
    }

    @Override
    public void playVoice(String audioId, String audioTxt) {
        if (enabled) {
            TLog.d(TAG, "playVoice " + audioId + ", code=" + engine.playRecordedFile(audioId) + ", text=" + audioTxt);
        }
    }

    @Override
    public void pollVoice() {
        if (enabled) {
            engine.poll();
        }
    }

    @Override
    public boolean startRecord(VoiceCallback callback) {
        if (!enabled) {
            return false;
        }
        // Only one callback is kept, and it is stored even if the engine then refuses to start. A
        // later startRecord replaces it, and onRecordDone reports to whichever callback was stored
        // last.
        recordCallback = callback;
        // Each recording goes to a new file in voiceDir named by the current time in milliseconds,
        // and an engine result of 0 means recording started.
        return engine.startRecording(new File(voiceDir, System.currentTimeMillis() + ".voice").getPath()) == 0;
    }

    @Override
    public boolean stopRecord(int requestId) {
        // Succeeds only when the manager is enabled and the engine accepts the stop with 0.
        return enabled && engine.stopRecording() == 0;
    }

    @Override
    public void stopVoice() {
        if (enabled) {
            engine.stopPlayFile();
        }
    }

    @Override
    public void onRecordDone(int code, String filePath) {
        // A result that arrives before any startRecord has no callback to tell, so it is dropped.
        if (recordCallback != null) {
            recordCallback.onRecordFinished(code, filePath);
        }
    }

    @Override
    public void onPlayDone(int code, String filePath) {
        TLog.d(TAG, "play done " + filePath + ", code=" + code);
    }
}
