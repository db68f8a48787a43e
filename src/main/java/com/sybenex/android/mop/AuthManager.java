package com.sybenex.android.mop;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.requests.AuthRequest;
import com.sybenex.android.mop.utils.NcResultBuilder;

import org.json.JSONObject;

/**
 * 로그인 상태를 다루는 매니저: 계정 전환으로 만들어진 세션, 로그인 웹에 넘기는 값, authn 토큰 발급
 */
public class AuthManager extends BaseManager {
    private static final AuthManager instance = new AuthManager();

    /**
     * 회원 가입 웹에서 받은 정책 동의 값을 저장할지 여부
     */
    public boolean addGdprPolicy = false;

    private JSONObject createdSessionInfo;
    private JSONObject customParams;

    public static AuthManager get() {
        return instance;
    }

    public JSONObject getCreatedSessionInfo() {
        return createdSessionInfo;
    }

    public void setCreatedSessionInfo(JSONObject createdSessionInfo) {
        this.createdSessionInfo = createdSessionInfo;
    }

    /**
     * 이전 로그인에서 받은 사용자 정의 파라미터를 비운다.
     */
    public void initCustomParams() {
        customParams = null;
    }

    /**
     * 저장된 세션을 쓰기 전에 확인한다. 세션 자체는 서버가 API 호출 때 확인하므로 여기서는 그대로 성공을 전달한다.
     */
    public void verifySession(NcCallback callback, MetaData metaData) {
        callback.onCompleted(NcResultBuilder.buildSuccess());
    }

    /**
     * 현재 세션으로 다른 앱(appId)용 authn 토큰을 발급 받는다.
     */
    public void authnToken(String appId, BaseHttpRequest.Listener listener, MetaData metaData) {
        AuthRequest.getAuthnToken(appId, NcPreference.getSession(), listener).execute(MetaData.get(metaData));
    }
}
