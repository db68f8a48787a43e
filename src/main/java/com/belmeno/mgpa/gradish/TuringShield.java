/*
 * Drives an external touch-sampling SDK purely through jOOR reflection calls on its classes.
 * isAvailable initializes the SDK service and sets the static initialized flag, which gates every
 * other public method. After that, startWithActivity or startWithWrapper opens a sampling session
 * for a scene and unique id, report uploads samples for a scene, and stop ends the session. Each
 * public method catches Exception and logs it instead of throwing it to the caller.
 */
package com.belmeno.mgpa.gradish;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.belmeno.mgpa.IMGPAService;
import com.belmeno.mgpa.reflectinterface.ITuringDataCallback;
import com.belmeno.mgpa.reflectinterface.ITuringDeviceInfoProvider;
import com.belmeno.mgpa.reflectinterface.ITuringTouchEventWrapper;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.DeviceUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import org.joor.Reflect;
import com.tencent.turingsmi.sdk.IDataCallBack;
import com.tencent.turingsmi.sdk.ITuringInfoProvider;
import com.tencent.turingsmi.sdk.ITuringTouchWrapper;

public class TuringShield {
    private static final String tag = Constants.TAG_PREFIX + "_TuringShield";
    /**
     * Only isAvailable sets this, and nothing clears it, so once it is true after stop, new
     * sessions can still be started.
     */
    private static boolean initialized = false;

    /**
     * 执行样本上传
     *
     * @param scene 场景id
     */
    public static void report(int scene) {
        // Does nothing until isAvailable has succeeded.
        if (!initialized) {
            return;
        }

        try {
            upload(scene);
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.e(tag, "turing shield sdk report run exception!");
        }
    }

    private static void initSdk(Context context) {
        // Default-constructed config; no options are set on it.
        Object turingSMIConfig = Reflect.onClass("com.tencent.turingsmi.sdk.TuringSMIConfig")
                .create()
                .get();

        // 自定义数据实现反射
        Object turingInfoProvider = Reflect.on(new ITuringDeviceInfoProvider() {
            // Reflect.as wraps this object in a proxy of the SDK's provider interface that
            // forwards calls to same-named methods. The identifier getters return empty strings,
            // so only the product model is supplied.
            @Override
            public String getImei() {
                return "";
            }

            @Override
            public String getImsi() {
                return "";
            }

            @Override
            public String getModel() {
                return DeviceUtil.getProductModel();
            }

            @Override
            public String getAndroidId() {
                return "";
            }

            @Override
            public String getSDCid(final boolean upperCase) {
                return "";
            }
        }).as(ITuringInfoProvider.class);

        // The builder gets both the config and the provider before build. The built job then goes
        // to the service's static init together with the context.
        Object turingSMIJob = Reflect.onClass("com.tencent.turingsmi.sdk.TuringSMIJob$Builder")
                .create()
                .call("setTuringSMIConfig", turingSMIConfig)
                .call("setITuringInfoProvider", turingInfoProvider)
                .call("build")
                .get();

        Reflect.onClass("com.tencent.turingsmi.sdk.TuringSMIService")
                .call("init", context, turingSMIJob);
    }

    /**
     * 开启会话
     *
     * @param uniqueId 唯一id
     * @param scene 场景id
     * @param srcActivity 游戏界面
     */
    public static void startWithActivity(String uniqueId, int scene, Activity srcActivity) {
        // Same gate as report: a no-op until isAvailable has succeeded, and any exception from the
        // reflective calls is logged.
        if (!initialized) {
            return;
        }

        try {
            doStartWithActivity(uniqueId, scene, srcActivity);
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.e(tag, "turing shield sdk startWithActivity run exception!");
        }
    }

    /**
     * Like startWithActivity, but touches come through the caller's TouchEventWrapper instead of
     * an Activity.
     */
    public static void startWithWrapper(String uniqueId, int scene, IMGPAService.TouchEventWrapper touchWrapper) {
        if (!initialized) {
            return;
        }

        try {
            doStartWithWrapper(uniqueId, scene, touchWrapper);
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.e(tag, "turing shield sdk startWithWrapper run exception!");
        }
    }

    private static void upload(int scene) {
        // The config comes from a static build factory and is set up by chained calls. If a setter
        // returns void, jOOR keeps wrapping the same object, so get still yields the config.
        Object uploadConfig = Reflect.onClass("com.tencent.turingsmi.sdk.UploadConfig")
                .call("build")
                .call("setScenes", scene)
                .get();

        Reflect.onClass("com.tencent.turingsmi.sdk.TuringSMIService")
                .call("upload", uploadConfig);
    }

    private static void doStartWithActivity(String uniqueId, int scene, Activity srcActivity) {
        // The callback only logs. onDataCallBack always returns false, and onUploadResult reads
        // the private mRetCode field reflectively; if that read fails, it logs an error instead.
        final Object dataCallback = Reflect.on(new ITuringDataCallback() {
            @Override
            public boolean onDataCallBack(boolean isFinished) {
                LogUtil.d(tag, "turing shield onDataCallBack " + isFinished + ", " + Thread.currentThread().getName());
                return false;
            }

            @Override
            public void onUploadResult(Object uploadResult) {
                try {
                    int retCode = Reflect.on(uploadResult).field("mRetCode").get();
                    LogUtil.d(tag, "turing shield onResultCallBack " + retCode + ", " + Thread.currentThread().getName());
                } catch (Exception ex) {
                    LogUtil.e(tag, "turing shield onResultCallBack exception!");
                }
            }
        }).as(IDataCallBack.class);

        // 枚举值按单个参数传入
        Object startConfig = Reflect.onClass("com.tencent.turingsmi.sdk.StartConfig")
                .call("build")
                .call("setScenes", scene)
                .call("setUniqueId", uniqueId)
                .call("setMonitorActivity", srcActivity)
                .call("setDataUsageType", (Object) Reflect
                        .onClass("com.tencent.turingsmi.sdk.DataUsageType")
                        .field("DATA_USAGE_TYPE_IDENTIFY_TRAIN").get())
                .call("setGestureType", (Object) Reflect
                        .onClass("com.tencent.turingsmi.sdk.GestureType")
                        .field("GESTURETYPE_MULTI").get())
                .get();

        // The activity goes to setMonitorActivity. doStartWithWrapper instead passes a touch
        // wrapper through setMonitorTouchWrapper, and both use the same data-usage and gesture
        // constants.
        Reflect.onClass("com.tencent.turingsmi.sdk.TuringSMIService").call("start", startConfig, dataCallback);
    }

    private static void doStartWithWrapper(String uniqueId, int scene, IMGPAService.TouchEventWrapper touchWrapper) {
        final Object dataCallback = Reflect.on(new ITuringDataCallback() {
            @Override
            public boolean onDataCallBack(boolean isFinished) {
                LogUtil.d(tag, "turing shield onDataCallBack " + isFinished + ", " + Thread.currentThread().getName());
                return false;
            }

            @Override
            public void onUploadResult(Object uploadResult) {
                try {
                    int retCode = Reflect.on(uploadResult).field("mRetCode").get();
                    LogUtil.d(tag, "turing shield onUploadResult " + retCode + ", " + Thread.currentThread().getName());
                } catch (Exception ex) {
                    LogUtil.e(tag, "turing shield onUploadResult exception!");
                }
            }
        }).as(IDataCallBack.class);

        // Bridges touch events. When the SDK hands over its listener o, this registers an app
        // TouchEventListener on touchWrapper that forwards each View and MotionEvent to o's
        // onTouch.
        final Object sdkWrapper = Reflect.on(new ITuringTouchEventWrapper() {
            @Override
            public boolean onTuringTouchListener(final Object o) {
                try {
                    // A fresh proxy of this object typed as the SDK wrapper interface; it is
                    // passed to the SDK as the wrapper argument of onTouch.
                    final Object wrapper = Reflect.on(this).as(ITuringTouchWrapper.class);
                    touchWrapper.onTuringTouchListener(new IMGPAService.TouchEventListener() {
                        @Override
                        public boolean onTouch(IMGPAService.TouchEventWrapper touchEventWrapper, View view, MotionEvent motionEvent) {
                            Reflect.on(o).call("onTouch", wrapper, view, motionEvent);
                            // Reports every event as handled, whatever the SDK's onTouch does.
                            return true;
                        }
                    });
                } catch (Exception ex) {
                    LogUtil.e(tag, "turing shield onTuringTouchListener exception!");
                }

                // Returns true even when registration threw and only an error was logged.
                return true;
            }
        }).as(ITuringTouchWrapper.class);

        // 枚举值按单个参数传入
        Object startConfig = Reflect.onClass("com.tencent.turingsmi.sdk.StartConfig")
                .call("build")
                .call("setScenes", scene)
                .call("setUniqueId", uniqueId)
                .call("setMonitorTouchWrapper", sdkWrapper)
                .call("setDataUsageType", (Object) Reflect
                        .onClass("com.tencent.turingsmi.sdk.DataUsageType")
                        .field("DATA_USAGE_TYPE_IDENTIFY_TRAIN").get())
                .call("setGestureType", (Object) Reflect
                        .onClass("com.tencent.turingsmi.sdk.GestureType")
                        .field("GESTURETYPE_MULTI").get())
                .get();

        // The same start call as the Activity variant; only the monitored source in startConfig
        // differs.
        Reflect.onClass("com.tencent.turingsmi.sdk.TuringSMIService").call("start", startConfig, dataCallback);
    }

    public static boolean isAvailable() {
        try {
            // Each call re-runs initSdk, so calling isAvailable repeatedly initializes the service
            // again.
            initSdk(AppUtil.getAppContext());
            // getSDKInfo doubles as a presence check. If initSdk or this call throws, initialized
            // keeps its previous value, which is false unless an earlier call succeeded.
            String sdkInfo = Reflect.onClass("com.tencent.turingsmi.sdk.TuringSMIService").call("getSDKInfo").get();
            LogUtil.d(tag, "turing shield sdk is available! sdk info: " + sdkInfo);
            initialized = true;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(tag, "turing shield sdk get sdkinfo exception!");
            return false;
        }
    }

    public static void stop() {
        // No-op before a successful isAvailable; initialized is left untouched afterwards.
        if (!initialized) {
            return;
        }

        try {
            doStop();
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.e(tag, "turing shield sdk stop run exception!");
        }
    }

    private static void doStop() {
        // Built the same way as the start and upload configs, with setNeedSamples set to false.
        Object stopConfig = Reflect.onClass("com.tencent.turingsmi.sdk.StopConfig")
                .call("build")
                .call("setNeedSamples", false)
                .get();
        Reflect.onClass("com.tencent.turingsmi.sdk.TuringSMIService").call("stop", stopConfig);
    }

}
