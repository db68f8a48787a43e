package com.sybenex.android.mop;

/**
 * API 요청에 싣는 접근 토큰. JWT 의 {@code typ} 과 {@code access_token} 이 된다.
 */
public class NcAccessToken {
    public enum Type {
        SESSION("session");

        private final String code;

        Type(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    private final Type type;
    private final String value;

    public NcAccessToken(Type type, String value) {
        this.type = type;
        this.value = value;
    }

    public Type getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
