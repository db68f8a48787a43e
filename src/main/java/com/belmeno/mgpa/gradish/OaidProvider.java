/*
 * Obtains the device OAID through DeviceTokenHelper and keeps it in shared static state, with a
 * SharedPref copy as a fallback. requestOaid starts a lookup whose listener writes an id, a cached
 * id or a failure code into oaid. ensureOaid starts that lookup at most once, and only while the
 * cloud switch is on. getOaid and fetchOaid read oaid and fall back to the cache, and fetchOaid
 * also reports why no id is available and restarts the lookup up to three times.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.report.impl.tdm.TDMReport;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.SharedPrefUtil;

/**
 * OAID工具类。
 */
public class OaidProvider {

    /**
     * Holds either an id or a status code string, and starts at the waiting code until a listener
     * result arrives.
     */
    private static String oaid = StatusCode.WAITING_TO_GET.getCodeString();

    /**
     * Counts lookups restarted by fetchOaid; once it reaches three, no further lookups are made.
     */
    private static int retryCount = 0;

    private static boolean oaidRequested = false;

    public static void requestOaid() {
// 检查oaid模块是否正常, 如不正常直接返回
        if (!DeviceTokenHelper.isAvailable()) {
            LogUtil.print("the sdk module is missing!");
            return;
        }
// 提前初始化OAID模块
        DeviceTokenHelper.init();
        ProbeResultListener listener = new ProbeResultListener(){
            @Override
            public void onResult(int code, String dp) {
                // On success the id is also cached under the key OAID, so later failures can fall
                // back to it.
                if (code == StatusCode.SUCCESS.code) {
                    oaid = dp;
                    SharedPrefUtil.put("OAID", oaid); // 保存本次获取成功的OAID到本地
                } else {
                    LogUtil.debug("get device oaid failed, but try to get it from local sp cache.");
                    String localOaid = SharedPrefUtil.get("OAID", null); // 尝试从本地缓存中获取OAID
                    // With no cached copy, the failure code is stored as a string and nothing is
                    // reported to TDM.
                    if (localOaid == null) {
                        oaid = String.valueOf(code);
                        return;
                    }
                    oaid = localOaid;
                }
// 上报给TDM
                TDMReport.getInstance().setDeviceInfo("OAID", oaid);
            }
        };
        DeviceTokenHelper.getDeviceToken(AppUtil.getAppContext(), listener);
    }

    public static void ensureOaid() {
        if (!oaidRequested && ConfigManager.getInstance().switchConfig.oaidEnabled){
            requestOaid();
            // Set after the call even when requestOaid returned early for a missing module, so
            // ensureOaid makes no second attempt.
            oaidRequested = true;
        }
    }

    public static String getOaid() {
        ensureOaid();
        // Values of five or more characters count as an id. Shorter ones, such as a failure code
        // of a few digits, fall through to the cache, and oaid itself is returned when the cache
        // has nothing usable.
        if (oaid != null && oaid.length() > 4) {
            return oaid;
        }
        String localOaid = SharedPrefUtil.get("OAID", null);
        return (localOaid != null && localOaid.length() > 4) ? localOaid : oaid;
    }

    public static String fetchOaid() {
        if (oaid != null && oaid.length() > 4) {
            return oaid;
        }
        String localOaid = SharedPrefUtil.get("OAID", null);
        if (localOaid != null && localOaid.length() > 4) {
            return localOaid;
        } else if (!DeviceTokenHelper.isAvailable()){ // 检查oaid模块是否正常
            return StatusCode.NO_DEVICE_TOKEN_MODULE.getCodeString();
        } else if (!ConfigManager.getInstance().switchConfig.oaidEnabled) {
            return StatusCode.CLOUD_IS_CLOSE.getCodeString();
        }
        // The checks above run in order: usable in-memory id, usable cached id, missing module,
        // then switch off. Only after those does the retry limit apply, and each check returns its
        // own status string.
        if (retryCount >= 3) {
            LogUtil.print("trying to get oaid failed for 3 times, just return!");
            return StatusCode.VENDOR_NOT_SUPPORT.getCodeString();
        }
        retryCount++;
        requestOaid();
        // Returns oaid as it stands once requestOaid returns; it holds the new value only if the
        // listener has already run.
        return oaid;
    }
}
