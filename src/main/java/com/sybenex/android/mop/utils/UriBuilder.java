/*
 * Builds a URL string by appending a path and then query parameters, with ? before the first
 * parameter and & between later ones.
 */
package com.sybenex.android.mop.utils;

import java.util.Map;

/**
 * 주소에 쿼리 파라미터를 붙인다. 값은 받은 그대로 붙는다 (필요하면 호출하는 쪽에서 인코딩한다).
 */
public class UriBuilder {
    private final StringBuilder builder = new StringBuilder();

    public static UriBuilder create() {
        return new UriBuilder();
    }

    public UriBuilder path(String path) {
        builder.append(path);
        return this;
    }

    public UriBuilder param(String key, String value) {
        String now = builder.toString();
        // The separator is chosen from the text so far: no ? adds one, and text ending in ? or &
        // adds nothing, so path("/a?") then param("k", "v") gives /a?k=v.
        if (now.indexOf('?') < 0) {
            builder.append('?');
        } else if (!now.endsWith("?") && !now.endsWith("&")) {
            builder.append('&');
        }
        builder.append(key).append('=').append(value == null ? "" : value);
        return this;
    }

    public UriBuilder param(Map<String, String[]> params) {
        if (params == null) return this;
        for (Map.Entry<String, String[]> entry : params.entrySet()) {
            // A null value array skips the key; each element of a non-null array becomes its own
            // key=value pair.
            if (entry.getValue() == null) continue;
            for (String value : entry.getValue()) param(entry.getKey(), value);
        }
        return this;
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
