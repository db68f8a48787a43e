package com.sybenex.android.mop;

/**
 * 디버그 스위치. 켜져 있으면 API 요청에 X-B3 추적 헤더가 붙는다. 이 빌드에서는 켜는 곳이 없어 항상 꺼져 있다.
 */
public class ConsoleManager {
    private static final ConsoleManager instance = new ConsoleManager();

    public static ConsoleManager get() {
        return instance;
    }

    public boolean isActivate() {
        return false;
    }
}
