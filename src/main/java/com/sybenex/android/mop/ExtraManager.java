package com.sybenex.android.mop;

/**
 * 기기 부가 정보. deviceToken 은 푸시 기기 토큰이며 등록되기 전에는 null.
 */
public class ExtraManager {
    private static final ExtraManager instance = new ExtraManager();
    private String deviceToken;

    public static ExtraManager get() {
        return instance;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
