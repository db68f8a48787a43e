/*
 * Base class for SDK managers that keeps the stored login in NcPreference and delivers error
 * results. loginInternal saves a session and a user record, and logoutInternal clears the five
 * stored session fields. Both then notify a subclass that implements OnLoginStateChangeListener.
 * checkSessionError turns a 401 response into a logout before passing the response on. Every
 * callback-taking helper skips delivery when the callback is null.
 */
package com.sybenex.android.mop;

import android.text.TextUtils;

import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.utils.NcResultBuilder;

import org.json.JSONObject;

/**
 * 매니저들이 함께 쓰는 세션 처리: 로그인 정보 저장, 로그아웃, 세션 에러 처리, 에러 결과 전달
 */
public abstract class BaseManager {
    private static final int HTTP_UNAUTHORIZED = 401;

    public interface CheckSessionCallback {
        void onCompleted(HttpResponse response);
    }

    public interface OnLoginStateChangeListener {
        void onLoggedIn();

        void onLoggedOut();
    }

    public BaseManager() {
    }

    /**
     * 세션이 만료된(401) 응답이면 로그아웃한 뒤, 어느 경우든 응답을 callback 에 넘긴다.
     */
    protected void checkSessionError(HttpResponse response, CheckSessionCallback callback, MetaData metaData) {
        // optInt yields 0 when the error has no status, so only an explicit 401 logs out; other
        // errors reach the callback unchanged.
        if (response.getError() != null
                && response.getError().optInt(NcError.KEY_HTTP_STATUS) == HTTP_UNAUTHORIZED) {
            logoutInternal();
        }
        if (callback != null) {
            callback.onCompleted(response);
        }
    }

    /**
     * 세션을 지우고 INVALID_SESSION 을 전달한다.
     */
    protected void logoutInternalWithCallback(int apiDomain, NcCallback callback) {
        logoutInternal();
        if (callback != null) {
            callback.onCompleted(NcResultBuilder.buildError(apiDomain, NcError.Error.INVALID_SESSION));
        }
    }

    protected void logoutInternal() {
        NcPreference.putSession(null);
        NcPreference.putSessionSecret(null);
        NcPreference.putUserId(null);
        NcPreference.putGameAccountId(null);
        NcPreference.putLoginType(null);
        // A subclass opts into notification just by implementing the listener, which runs only
        // after the stored values have been changed.
        if (this instanceof OnLoginStateChangeListener) {
            ((OnLoginStateChangeListener) this).onLoggedOut();
        }
    }

    /**
     * 세션 정보(session, session_secret, user_id, game_account_id, login_name, user_name)를 현재 사용자로
     * 저장하고 저장된 사용자 목록에 넣는다.
     */
    protected void loginInternal(String loginType, JSONObject session) {
        // optString stores "" rather than null for a missing key, so a partial session saves empty
        // values.
        NcPreference.putSession(session.optString("session"));
        NcPreference.putSessionSecret(session.optString("session_secret"));
        NcPreference.putUserId(session.optString("user_id"));
        NcPreference.putGameAccountId(session.optString("game_account_id"));
        NcPreference.putLoginType(loginType);
        try {
            // Re-parsing makes a copy, so adding login_type leaves the caller's session object
            // untouched.
            JSONObject user = new JSONObject(session.toString());
            if (!TextUtils.isEmpty(loginType)) user.put("login_type", loginType);
            NcPreference.putUser(user);
        } catch (org.json.JSONException e) {
            // On a parse failure, the session is stored as given, without login_type.
            NcPreference.putUser(session);
        }
        if (this instanceof OnLoginStateChangeListener) {
            ((OnLoginStateChangeListener) this).onLoggedIn();
        }
    }

    /**
     * 에러 결과를 callback 에 전달한다. 결과가 없으면 UNKNOWN.
     */
    protected void setCallbackBuildError(int apiDomain, NcResult result, NcCallback callback) {
        if (callback == null) return;
        // A result with no error, even a success, is replaced by UNKNOWN, so the callback always
        // receives an error.
        callback.onCompleted(result != null && result.hasError() ? result
                : NcResultBuilder.buildError(apiDomain, NcError.Error.UNKNOWN));
    }

    protected void sendInitializeError(int apiDomain, NcError.Error error, NcCallback callback) {
        if (callback != null) {
            callback.onCompleted(NcResultBuilder.buildError(apiDomain, error));
        }
    }

    protected int getUserListSize() {
        return NcPreference.getUserList().size();
    }
}
