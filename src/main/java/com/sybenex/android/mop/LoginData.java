/*
 * Immutable set of login-screen options. Being Serializable lets it travel as an extra, which also
 * requires the loginTypes list to be serializable. The list is stored as given, not copied.
 */
package com.sybenex.android.mop;

import java.io.Serializable;
import java.util.List;

/**
 * 로그인 웹에 넘기는 설정: 보여 줄 로그인 방식 목록과 선택 사항
 */
public class LoginData implements Serializable {
    public final boolean showThirdParty;
    public final boolean showLoginTypeOnly;
    public final List<String> loginTypes;
    public final boolean showGuest;

    public LoginData(boolean showThirdParty, boolean showLoginTypeOnly, List<String> loginTypes, boolean showGuest) {
        this.showThirdParty = showThirdParty;
        this.showLoginTypeOnly = showLoginTypeOnly;
        this.loginTypes = loginTypes;
        this.showGuest = showGuest;
    }
}
