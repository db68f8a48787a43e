/*
 * Gives the stored game account id and registers an uploaded file as permanent.
 * registerPermanentFile builds a JSON body and sends it with the session token through
 * NcHttpRequest. The callback then gets either the response data or an error built from meta's API
 * domain.
 */
package com.sybenex.android.mop;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.Map;

/**
 * 현재 사용자 정보와 사용자 파일 API
 */
public class UserManager {
    /**
     * Read from NcPreference on each call; nothing is cached here.
     */
    public static String getGameAccountId() {
        return NcPreference.getGameAccountId();
    }

    /**
     * 올린 파일(tokenId)을 영구 파일로 등록한다. 서버 응답을 그대로 넘긴다.
     */
    public static void registerPermanentFile(String tokenId, Map<String, Object> extraData, final NcCallback callback,
                                             final MetaData meta) {
        NcJSONObject params = new NcJSONObject();
        params.put("token_id", tokenId);
        // extraData is wrapped as a nested JSON object under extra_data, not merged into the top
        // level.
        params.put("extra_data", new NcJSONObject(extraData));
        new NcHttpRequest(1, "/files/v1.0/permanent_files", params,
                new NcAccessToken(NcAccessToken.Type.SESSION, NcPreference.getSession()), new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                callback.onCompleted(NcResultBuilder.buildSuccess(response.getData()));
            }

            @Override
            public void onError(HttpResponse response) {
                callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
            }
        }).execute(meta);
    }
}
