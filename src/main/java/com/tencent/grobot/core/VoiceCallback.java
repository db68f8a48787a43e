package com.tencent.grobot.core;

/**
 * Told how a voice recording went: the file it was written to (code 0), or an error code.
 */
public interface VoiceCallback {
    void onRecordFinished(int code, String filePath);
}
