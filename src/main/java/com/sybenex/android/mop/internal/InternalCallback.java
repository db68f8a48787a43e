package com.sybenex.android.mop.internal;

/**
 * SDK 안에서 화면이 결과를 돌려줄 때 받는 쪽
 */
public interface InternalCallback {
    Object callback(Object... args);
}
