package com.sybenex.android.mop;

/**
 * 기기 부가 정보. deviceToken 은 푸시 모듈이 등록하는 기기 토큰이며, 이 빌드에는 푸시 모듈이 없어 null 이다.
 */
public class ExtraManager {
    private static final ExtraManager instance = new ExtraManager();

    public static ExtraManager get() {
        return instance;
    }

    public String getDeviceToken() {
        return null;
    }
}
