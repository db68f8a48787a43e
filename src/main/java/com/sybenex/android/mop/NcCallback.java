package com.sybenex.android.mop;

/**
 * API 처리 결과를 전달 받는 callback
 */
public interface NcCallback {
    void onCompleted(NcResult result);
}
