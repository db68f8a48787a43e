package com.sybenex.android.mop;

/**
 * 디버그 스위치. 켜져 있으면 API 요청에 X-B3 추적 헤더가 붙는다. 기본은 꺼짐.
 */
public class ScvManager {
    private static final ScvManager instance = new ScvManager();
    private boolean activated;

    public static ScvManager get() {
        return instance;
    }

    public boolean isActivate() {
        return activated;
    }

    public void setActivate(boolean activated) {
        this.activated = activated;
    }
}
