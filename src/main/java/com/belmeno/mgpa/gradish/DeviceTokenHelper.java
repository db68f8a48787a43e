/*
 * Reaches a device-identifier library only by reflection on its class name, so this code runs
 * whether or not that library is present. isAvailable probes it by asking for its version name and
 * caches only a positive answer in a static flag. init and getDeviceToken both check isAvailable
 * first and return early without it. init wraps local log and device-info adapters as the
 * library's interfaces and registers them. getDeviceToken wraps a listener the same way, requests
 * the OAID, and turns the reply into an integer code plus result string for the
 * ProbeResultListener.
 */
package com.belmeno.mgpa.gradish;

import android.content.Context;
import android.text.TextUtils;

import com.belmeno.mgpa.deviceid.IDeviceIDGetter;
import com.belmeno.mgpa.reflectinterface.IDeviceTokenListener;
import com.belmeno.mgpa.reflectinterface.IDeviceTokenLog;
import com.belmeno.mgpa.reflectinterface.IDeviceTokenOS;
import com.belmeno.mgpa.toolkit.util.DeviceUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import org.joor.Reflect;

public class DeviceTokenHelper {
    private static final String TAG = Constants.TAG + "_DeviceToken";
    /**
     * Only a true result is kept, so while the library is missing every isAvailable call probes it
     * again.
     */
    private static boolean available = false;

    /**
     * 获取deviceToken
     */
    static void getDeviceToken(final Context context,
                               final ProbeResultListener probeResultListener) {
        // When the library is missing the listener is never called, so callers get no result at
        // all.
        if (!DeviceTokenHelper.isAvailable()) {
            LogUtil.d(TAG, "device token module is not available!");
            return;
        }

        // Failures of the reflective request are only printed, and in that case the listener is
        // not called.
        try {
            // get deviceToken
            requestOaid(context, new IDeviceTokenListener() {
                @Override
                public void onComplete(Object certInfo, String result) {
                    // certInfo arrives as a plain Object, so its "code" field is read reflectively
                    // and unboxed; a null or non-integer field throws inside this callback instead
                    // of reaching the listener.
                    int code = (int) Reflect.on(certInfo).field("code").get();
                    probeResultListener.onResult(code, result);
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 请求deviceToken，结果通过传入的监听回调
     */
    private static void requestOaid(Context context, IDeviceTokenListener deviceTokenListener) {
        // call through com.belmeno.mgpa.deviceid.DeviceIDHelper.getOAID(Context context, IDeviceIDGetter listener);
        Object deviceIdListener = Reflect.on(deviceTokenListener).as(IDeviceIDGetter.class);
        // jOOR's as() builds a proxy of the library's listener interface that forwards each call
        // to the method of the same name on deviceTokenListener, so onComplete must match the
        // library's callback signature.
        Reflect.onClass("com.belmeno.mgpa.deviceid.DeviceIDHelper").call("getOAID", context, deviceIdListener);
    }

    /**
     * 注册供Device Token使用的日志和设备信息接口
     */
    private static void registerTools(IDeviceTokenLog deviceTokenLog, IDeviceTokenOS deviceTokenOS) {
        // call through com.belmeno.mgpa.deviceid.DeviceIDHelper.registerTool(IDeviceIDGetter.LogTool log, IDeviceIDGetter.OSTool os);
        Object idLog = Reflect.on(deviceTokenLog).as(IDeviceIDGetter.LogTool.class);
        // Both adapters are proxied the same way, so their method names must match those of the
        // library's LogTool and OSTool.
        Object idOS = Reflect.on(deviceTokenOS).as(IDeviceIDGetter.OSTool.class);
        Reflect.onClass("com.belmeno.mgpa.deviceid.DeviceIDHelper").call("registerTool", idLog, idOS);
    }

    /**
     * 选用的设备标识库是否可用
     */
    public static boolean isAvailable() {
        // Any Throwable, such as the library class being absent, lands in the catch and yields
        // false without touching the cached flag.
        try {
            if (available) {
                return true;
            }

            // call through com.belmeno.mgpa.deviceid.DeviceIDHelper.getVersionName();
            String version = getVersionName();

            // A null or empty version counts as unavailable.
            if (TextUtils.isEmpty(version)) {
                available = false;
                LogUtil.d(TAG, "device token module is not available!");
            } else {
                LogUtil.d(TAG, "device token module is available, version: " + version);
                available = true;
            }

            return available;
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * A non-String return throws ClassCastException, which isAvailable catches and treats as
     * unavailable.
     */
    private static String getVersionName() {
        // call through com.belmeno.mgpa.deviceid.DeviceIDHelper.getVersionName();
        return (String) Reflect.onClass("com.belmeno.mgpa.deviceid.DeviceIDHelper").call("getVersionName").get();
    }

    /**
     * 初始化操作，供OAID库打印日志和获取设备信息使用
     */
    public static void init() {
        if (!DeviceTokenHelper.isAvailable()) {
            LogUtil.d(TAG, "device token module is not available!");
            return;
        }

        // Maps the library's debug, error and print messages to debug, error and info logs under
        // this helper's tag.
        IDeviceTokenLog log = new IDeviceTokenLog() {
            @Override
            public void debug(String msg) {
                LogUtil.d(TAG, msg);
            }

            @Override
            public void error(String msg) {
                LogUtil.e(TAG, msg);
            }

            @Override
            public void print(String msg) {
                LogUtil.i(TAG, msg);
            }
        };

        IDeviceTokenOS os = new IDeviceTokenOS() {
            @Override
            public String getBrand() {
                return DeviceUtil.getProductBrand();
            }

            @Override
            public String getManufacturer() {
                return DeviceUtil.getProductManufacture();
            }
        };

        // Registration failures are only printed, and init returns normally either way.
        try {
            registerTools(log, os);
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }
}
