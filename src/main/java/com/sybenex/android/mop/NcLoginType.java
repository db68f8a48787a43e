/*
 * Lists login methods with lowercase codes, and get maps a code string back to its entry.
 */
package com.sybenex.android.mop;

/**
 * 로그인 방식. 코드는 공급자 이름의 소문자이다.
 */
public enum NcLoginType {
    Unknown("unknown"),
    Guest("guest"),
    Google("google"),
    Facebook("facebook"),
    Twitter("twitter"),
    Line("line"),
    Appleid("appleid"),
    Vk("vk"),
    PlayStation("playstation"),
    XBox("xbox"),
    Steam("steam"),
    Nintendo("nintendo"),
    Beanfun("beanfun"),
    Plaync("plaync"),
    NpPhone("npphone"),
    NpEmail("npemail"),
    NpAccount("npaccount"),
    Np("np"),
    Nct("nct"),
    Ncj("ncj");

    private final String code;

    NcLoginType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * 코드에 맞는 로그인 방식. 모르는 코드면 null.
     */
    public static NcLoginType get(String code) {
        for (NcLoginType type : values()) {
            // Matching ignores case, so "GOOGLE" gives Google; null never matches, and "unknown"
            // returns Unknown rather than null.
            if (type.code.equalsIgnoreCase(code)) return type;
        }
        return null;
    }
}
