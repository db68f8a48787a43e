package com.sybenex.android.mop;

import org.json.JSONObject;

/**
 * API 처리 결과와 함께 API 로그에 남길 데이터(customData)를 전달 받는 callback
 */
public interface NcCustomDataCallback extends NcCallback {
    void onCompleted(NcResult result, JSONObject customData);
}
