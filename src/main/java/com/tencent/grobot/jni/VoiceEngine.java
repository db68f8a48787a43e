package com.tencent.grobot.jni;

/**
 * The game's voice engine, in its native library.
 */
public class VoiceEngine {
    private VoiceEngine() {
    }

    /** Stops the game's voice engine when GRobot closes. */
    public static native void disableGVoice();
}
