package com.sybenex.android.mop;

/**
 * 다국가 로그인에서 고를 수 있는 국가 코드
 */
public enum MultinationalCountryCodeType {
    GLOBAL("GLOBAL");

    private final String countryCode;

    MultinationalCountryCodeType(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
