package com.sybenex.android.mop;

import org.json.JSONObject;

/**
 * 게임의 callback 을 감싸 API 로그의 끝을 남긴 뒤 결과를 넘긴다. callback 이 없어도 null 이 아닌 callback 을 돌려준다.
 */
public class ApiLogHelper {
    public static NcCallback wrap(final NcCallback callback, final MetaData metaData) {
        return new NcCallback() {
            @Override
            public void onCompleted(NcResult result) {
                ApiLogManager.get().end(String.valueOf(result), metaData);
                if (callback != null) callback.onCompleted(result);
            }
        };
    }

    /**
     * 로그에는 customData 를, callback 에는 결과를 넘긴다.
     */
    public static NcCustomDataCallback wrapCustomData(final NcCallback callback, final MetaData metaData) {
        return new NcCustomDataCallback() {
            @Override
            public void onCompleted(NcResult result) {
                onCompleted(result, null);
            }

            @Override
            public void onCompleted(NcResult result, JSONObject customData) {
                ApiLogManager.get().end(String.valueOf(customData != null ? customData : result), metaData);
                if (callback != null) callback.onCompleted(result);
            }
        };
    }
}
