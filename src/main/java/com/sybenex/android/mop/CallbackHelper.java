/*
 * Process-wide store that holds at most one game callback per screen id, so a screen can fetch its
 * caller's callback when it finishes. All access is synchronized on the singleton.
 */
package com.sybenex.android.mop;

import java.util.EnumMap;
import java.util.Map;

/**
 * 화면이 끝날 때 결과를 받을 게임의 callback 보관소
 */
public class CallbackHelper {
    public enum CallbackId {
        Login,
        ShowAgreement
    }

    private static final CallbackHelper instance = new CallbackHelper();
    private final Map<CallbackId, NcCallback> callbacks = new EnumMap<>(CallbackId.class);

    public static CallbackHelper get() {
        return instance;
    }

    public synchronized void registerCallback(CallbackId id, NcCallback callback) {
        // Registering again under the same id replaces the earlier callback.
        callbacks.put(id, callback);
    }

    public synchronized NcCallback getCallback(CallbackId id) {
        return callbacks.get(id);
    }

    public synchronized void unregisterCallback(CallbackId id) {
        callbacks.remove(id);
    }
}
