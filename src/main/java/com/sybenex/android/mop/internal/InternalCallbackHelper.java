/*
 * Keeps one InternalCallback per CallbackId in an EnumMap guarded by the class lock, so a screen
 * can return its result to the API call that opened it. Registering replaces any earlier callback
 * for that id. Reading removes the callback unless the id is MODULE_GOOGLE_AUTH.
 */
package com.sybenex.android.mop.internal;

import com.sybenex.android.mop.NcError;

import java.util.EnumMap;
import java.util.Map;

/**
 * 화면을 연 API 호출이 그 화면의 결과를 받도록 callback 을 맡아 두는 곳. 결과는 한 번만 전달되며,
 * 모듈이 등록한 MODULE_GOOGLE_AUTH 만 계속 남는다.
 */
public class InternalCallbackHelper {
    public enum CallbackId {
        REQUEST_PERMISSIONS,
        POLICY_CONSENT_CALLBACK,
        MODULE_GOOGLE_AUTH,
        WEB_LOGIN,
        WEB_CLIENT_CODE,
        GET_DEVICE_RESOURCE,
        SHARE_CONTENT,
        OPEN_WEB_VIEW,
        PLAYNC_LOGIN,
        SIGN_UP
    }

    private static final Map<CallbackId, InternalCallback> callbacks = new EnumMap<>(CallbackId.class);

    public static synchronized void registerCallback(CallbackId id, InternalCallback callback) {
        callbacks.put(id, callback);
    }

    public static synchronized InternalCallback getCallback(CallbackId id) {
        // Only MODULE_GOOGLE_AUTH stays registered after a read; every other id yields its
        // callback once and then null.
        return id == CallbackId.MODULE_GOOGLE_AUTH ? callbacks.get(id) : callbacks.remove(id);
    }

    public static Object executeCallback(CallbackId id, Object... args) {
        InternalCallback callback = getCallback(id);
        // The callback runs outside the lock, after it has been taken from the map.
        return callback == null ? null : callback.callback(args);
    }

    public static Object executeUserCanceled(CallbackId id) {
        return executeCallback(id, false, NcError.Error.USER_CANCELED.getErrorCode());
    }
}
