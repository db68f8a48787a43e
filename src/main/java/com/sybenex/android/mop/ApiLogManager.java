/*
 * Singleton that writes start, end, request and response lines for SDK API calls to the debug log
 * under the "ApiLog" tag. Each method first checks isActive, which reads the environment's log
 * switch again on every call, so turning logging on or off takes effect at once.
 */
package com.sybenex.android.mop;

import com.sybenex.android.mop.utils.LogUtils;

import org.json.JSONObject;

/**
 * API 호출의 시작과 끝 로그. 로그가 켜져 있을 때(NcEnvironment enable_log)만 남긴다.
 */
public class ApiLogManager {
    private static final String TAG = "ApiLog";
    private static final ApiLogManager instance = new ApiLogManager();

    public static ApiLogManager get() {
        return instance;
    }

    /**
     * The metaData argument is not consulted, so the decision is global.
     */
    public boolean isActive(MetaData metaData) {
        return NcEnvironment.get().getCurrentEnableLog();
    }

    public void start(JSONObject params, MetaData metaData) {
        if (isActive(metaData)) {
            LogUtils.d(TAG, metaData.getApiClass() + "." + metaData.getApiMethod() + " start " + params);
        }
    }

    public void end(MetaData metaData) {
        end(null, metaData);
    }

    public void end(String result, MetaData metaData) {
        if (isActive(metaData)) {
            // A null result prints nothing after "end"; for example, class A and method b give
            // "A.b end ". end(metaData) relies on this.
            LogUtils.d(TAG, metaData.getApiClass() + "." + metaData.getApiMethod() + " end " + (result == null ? "" : result));
        }
    }

    public void npLogStart(MetaData metaData, JSONObject body) {
        // Unlike start and end, the np methods accept a null metaData and simply log nothing.
        if (metaData != null && isActive(metaData)) {
            LogUtils.d(TAG, metaData.getApiMethod() + " request " + body);
        }
    }

    public void npLogEnd(int sequenceId, String group, String key, boolean isSucceed, JSONObject data, MetaData metaData) {
        if (metaData != null && isActive(metaData)) {
            LogUtils.d(TAG, metaData.getApiMethod() + " response[" + sequenceId + "] " + group + " " + key + " "
                    + (isSucceed ? "ok " : "error ") + data);
        }
    }
}
