package com.tencent.grobot.voice;

import android.content.Context;

import com.tencent.grobot.core.VoiceCallback;

/**
 * A voice engine as VoiceService drives it: voice messages recorded, played by id, and the
 * engine polled for its callbacks.
 */
public interface VoiceManager {
    void initVoice(Context context, String openId);

    boolean isVoiceEnabled();

    void playVoice(String audioId, String audioTxt);

    void pollVoice();

    boolean startRecord(VoiceCallback callback);

    boolean stopRecord(int requestId);

    void stopVoice();
}
