/*
 * Bridges native code to text-to-speech, voice recording and runtime permission prompts. Calls
 * that create, use or release the speech engine or the recorder are posted to the main thread in
 * the order they are made, while the getters and isVoiceRecord read state directly on the calling
 * thread. Results go back through the two callback objects and the permission lambda to the native
 * methods. The volatile textToSpeech field is the state shared between these threads: it is null
 * until a posted initTTS runs and is null again after destroyTTS.
 */
package com.sybenex.sdk.community.ges;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.Voice;

import com.sybenex.sdk.community.PurpleCommunityCore;
import com.sybenex.sdk.community.recoder.CVoiceRecorder;
import com.sybenex.sdk.community.recoder.VoiceRecordManager;
import com.sybenex.sdk.community.tts.CTextToSpeech;
import com.sybenex.sdk.community.tts.CTextToSpeechKt;
import com.sybenex.sdk.community.tts.TTSModel;
import com.sybenex.sdk.community.utils.CLog;
import com.sybenex.sdk.community.utils.GameEngineUtils;
import com.sybenex.sdk.community.utils.gson.GsonUtils;
import com.sybenex.sdk.community.utils.permission.PermissionUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class CommunityThirdPartySupport {

    private static final String TAG = "CommunityThirdPartySupport";

    private volatile CTextToSpeech textToSpeech = null;

    /**
     * Bound to the main looper, so posted work runs on the main thread no matter which thread
     * builds this object.
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Posts the work instead of running it, so the call returns at once and tasks run one by one
     * in posting order; an initTTS followed by startTTS therefore speaks on the new engine.
     */
    private void execute(Runnable r) {
        if (mainThreadHandler != null) {
            mainThreadHandler.post(r);
        }
    }

    /**
     * Logs each speech engine event and passes it, together with its key and error details,
     * unchanged to the native side.
     */
    private CTextToSpeech.TextToSpeechCallback ttsCallback = new CTextToSpeech.TextToSpeechCallback() {
        @Override
        public void onInit() {
            CLog.d(TAG, "ttsCallback onInit()");
            nativeTTSOnInit();
        }

        @Override
        public void onSetVoice() {
            CLog.d(TAG, "ttsCallback onSetVoice()");
            nativeTTSOnSetVoice();
        }

        @Override
        public void onStart(String key) {
            CLog.d(TAG, "ttsCallback onStart()" + key);
            nativeTTSOnStart(key);
        }

        @Override
        public void onDone(String key) {
            CLog.d(TAG, "ttsCallback onDone()" + key);
            nativeTTSOnDone(key);
        }

        @Override
        public void onError(String key, int error, String errorMsg) {
            CLog.e(TAG, "ttsCallback onError() error : " + error + " | errorMsg : " + errorMsg + " | key : " + key);
            nativeTTSOnError(key, error, errorMsg);
        }


    };

    /**
     * onStarted only logs; on success the recorded file path goes to native code, and on failure
     * the error code and message do.
     */
    private CVoiceRecorder.Callback voiceCallback = new CVoiceRecorder.Callback() {
        @Override
        public void onStarted() {
            CLog.d(TAG, "voiceCallback onStarted()");
        }

        @Override
        public void onSucceed(String filePath) {
            CLog.d(TAG, "voiceCallback onSucceed() filePath : " + filePath);
            nativeVoiceRecordResult(filePath);
        }

        @Override
        public void onError(int error, String errorMsg) {
            CLog.e(TAG, "voiceCallback onError() error : " + error + " | errorMsg : " + errorMsg);
            nativeVoiceRecordError(error, errorMsg);
        }
    };

    /**
     * Uses a localized feature name from the app's resources for the permission prompt.
     */
    public void requestRecordAudioFilePermissions() {
        final List<String> perm = PermissionUtils.getRecordAudioPermissions();
        requestRuntimePermissions(perm.toArray(new String[perm.size()]),
                PurpleCommunityCore.getContext().getString(R.string.nc2_permission_feature_name_stt));
    }

    public void requestRuntimePermissions(String[] permissions) {
        requestRuntimePermissions(permissions, "");
    }

    /**
     * Permissions are checked against the game engine's context, and only the single granted flag
     * reaches nativeRequestPermissionsResult, not which of the permissions were granted.
     */
    public void requestRuntimePermissions(String[] permissions, String featureName) {
        PermissionUtils.checkRuntimePermissions(GameEngineUtils.findEngineContext(),
                permissions,
                featureName,
                (granted) -> {
                    CLog.d(TAG, "requestRuntimePermissions (permissions=" + Arrays.toString(permissions) + ")");
                    nativeRequestPermissionsResult(granted);
                });
    }

    /**
     * Any existing engine is destroyed before its replacement is created, and both steps run on
     * the main thread.
     */
    public void initTTS(Context context) {
        execute(() -> {
            if (textToSpeech != null) {
                textToSpeech.onDestroy();
            }
            textToSpeech = new CTextToSpeech(context, ttsCallback);
        });
    }

    public void initTTS() {
        initTTS(PurpleCommunityCore.getContext());
    }

    public void destroyTTS() {
        execute(() -> {
            // Setting the field to null makes later posted startTTS, stopTTS and setVoiceTTS calls
            // do nothing until initTTS runs again.
            if (textToSpeech != null) {
                textToSpeech.onDestroy();
                textToSpeech = null;
            }
        });
    }

    public void startTTS(String key, String message) {
        execute(() -> {
            if (textToSpeech != null) {
                textToSpeech.speak(new TTSModel(key, message));
            }
        });
    }

    public void stopTTS() {
        execute(() -> {
            if (textToSpeech != null) {
                textToSpeech.stop();
            }
        });
    }

    public String getVoicesTTS() {
        // Runs on the calling thread, not through execute, so right after initTTS it can still see
        // null and return "", as it does until the engine has connected.
        CTextToSpeech tts = textToSpeech;
        Set<Voice> voices = tts != null ? tts.getVoices() : null;
        if (voices != null) {
            return GsonUtils.INSTANCE.gson().toJson(CTextToSpeechKt.toTextToSpeechVoiceInfoList(voices));
        }
        return "";
    }

    public String getVoiceTTS() {
        // The field is read once into a local, so a destroyTTS running on the main thread cannot
        // set it to null between the check and the call; the result is "" when there is no engine
        // or no current voice.
        CTextToSpeech tts = textToSpeech;
        Voice v = tts != null ? tts.getVoice() : null;
        if (v != null) {
            return GsonUtils.INSTANCE.gson().toJson(CTextToSpeechKt.toTextToSpeechVoiceInfo(v));
        }
        return "";
    }

    public void setVoiceTTS(String voice) {
        // Posted to the main thread, so it runs after any earlier initTTS or destroyTTS call.
        execute(() -> {
            if (textToSpeech != null) {
                textToSpeech.setVoice(voice);
            }
        });
    }

    /**
     * Recording starts later on the main thread, and its outcome arrives through voiceCallback
     * rather than as a return value.
     */
    public void startVoiceRecord(String filePath) {
        execute(new Runnable() {
            @Override
            public void run() {
                VoiceRecordManager.INSTANCE.start(PurpleCommunityCore.getContext(), filePath, voiceCallback);
                CLog.d(TAG, "startVoiceRecord filePath : " + filePath);
            }
        });
    }

    public void stopVoiceRecord() {
        execute(new Runnable() {
            @Override
            public void run() {
                VoiceRecordManager.INSTANCE.stop();
            }
        });
    }

    /**
     * Reads the recorder directly, so right after startVoiceRecord it can still report false until
     * the posted start has run.
     */
    public boolean isVoiceRecord() {
        return VoiceRecordManager.INSTANCE.isRecording();
    }

    public void requestRuntimePermission(String feature) {
        requestRuntimePermissions(new String[]{feature});
    }

    /**
     * Called only from the lambda in requestRuntimePermissions.
     */
    private native void nativeRequestPermissionsResult(boolean result);

    //! TTS Callback
    private native void nativeTTSOnInit();
    private native void nativeTTSOnSetVoice();
    private native void nativeTTSOnStart(String key);
    private native void nativeTTSOnDone(String key);
    private native void nativeTTSOnError(String key, int error, String errorMsg);

    //! Voice Record
    private native void nativeVoiceRecordResult(String filePath);
    private native void nativeVoiceRecordError(int error, String errorMsg);
}
