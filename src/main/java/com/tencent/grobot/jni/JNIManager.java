package com.tencent.grobot.jni;

import com.tencent.grobot.gcloud.account.MSDKAccount;

/**
 * Calls into the game's native library, which the game loads before it calls GRobot.
 */
public class JNIManager {
    private JNIManager() {
    }

    /** A result for the game: 1001 bad session, 1003 no pack yet, 1000-1999 page codes, and the game's own callbacks. */
    public static native void globalCallback(int code, String json);

    public static native void onGRobotShow();

    public static native void onGRobotClose();

    public static native void reportClose();

    /** The player's MSDK login; null when there is none. */
    public static native MSDKAccount getMSDKAccount();

    public static native void nbOpenCallback(int code, String msg);

    public static native void nbCloseCallback(int code, String msg);

    /** A value of the game's remote configuration, such as "packageConfig"; null when there is none. */
    public static native String getStringFromRemote(String key);

    public static native void urlCallback(String url);

    public static native void reportEvent(String certificate, String json);
}
