/*
 * Reaches an optional transceiver task library purely through jOOR reflection, so this code runs
 * whether or not the library is present. The lazily created singleton probes three candidate
 * packages for a version constant. From the first match it loads the task manager instance and the
 * callback class, and then sets ready. Each public method forwards to a named method on the
 * manager and does nothing while ready is false, and reflective failures are logged or swallowed
 * rather than thrown to the caller.
 */
package com.belmeno.mgpa.gradish;

import android.content.Context;
import android.text.TextUtils;

import com.belmeno.mgpa.reflectinterface.ITransceiverCallback;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import org.joor.Reflect;

/**
 * @file com.belmeno.mgpa.gradish/TransceiverTool.java
 * @brief Transceiver 任务反射调用封装
 */
public class TransceiverTool {
    private String version = null;
    private String packageName = null;
    /**
     * The manager object returned by getInstance in the matched package; it is used only once
     * ready is true.
     */
    private Object taskManager;
    private Class<?> callbackClass;
    private static volatile TransceiverTool instance = null;
    /**
     * Static while the other state is per instance; it turns true only when both reflective
     * lookups in loadTask succeed.
     */
    private static boolean ready = false;

    private TransceiverTool() {
        loadTask();
    }

    /**
     * Returns the named static String field, or null when the class or field is absent or the
     * value is null. A value that is not a String also gives null, because every Throwable is
     * swallowed.
     */
    private String readStaticField(String className, String fieldName) {
        try {
            String version = (String) Reflect.onClass(className).field(fieldName).get();
            if (version != null) {
                return version;
            }
        } catch (Throwable th) {
            ;
        }
        return null;
    }

    private void loadTask() {
        packageName = detectPackage();
        if (packageName == null) {
            return;
        }

        try {
            // Both lookups must return non-null before the fields are stored; otherwise ready
            // stays false and every public method does nothing.
            Object manager = Reflect.onClass(packageName + ".TransceiverManager").call("getInstance").get();
            Class<?> callback = (Class<?>) Reflect.onClass(packageName + ".VmpCallback").get();
            if (manager != null && callback != null) {
                LogUtil.print("TransceiverTool: get task public class success! pkg: " + packageName + " , version: " + version);
                taskManager = manager;
                callbackClass = callback;
                ready = true;
            }
        } catch (Exception e) {
            LogUtil.error("TransceiverTool: get task public class failed! pkg: " + packageName);
        }
    }

    /**
     * Probes in a fixed order, and the first package whose ConfigConsts.VERSION reads back wins
     * and has its version recorded. If none matches, loadTask stops without a manager.
     */
    private String detectPackage() {
        String version = readStaticField("com.belmeno.tgpatask.transceivertool.constant.ConfigConsts", "VERSION");
        if (version != null) {
            this.version = version;
            LogUtil.debug("find task version with pkg: com.belmeno.tgpatask");
            return "com.belmeno.tgpatask";
        }

        version = readStaticField("com.enq.transceiver.transceivertool.constant.ConfigConsts", "VERSION");
        if (version != null) {
            this.version = version;
            LogUtil.debug("find task version with pkg: com.enq.transceiver");
            return "com.enq.transceiver";
        }

        version = readStaticField("com.tencent.gcloud.transceivertool.constant.ConfigConsts", "VERSION");
        if (version != null) {
            this.version = version;
            LogUtil.debug("find task version with pkg: com.tencent.gcloud");
            return "com.tencent.gcloud";
        }

        LogUtil.error("can not find any task version in this project!");
        return null;
    }

    /**
     * Double-checked locking on the volatile instance creates one tool, and so runs the reflective
     * probe once, even when threads race here.
     */
    public static TransceiverTool getInstance() {
        if (instance == null) {
            synchronized (TransceiverTool.class) {
                if (instance == null) {
                    instance = new TransceiverTool();
                }
            }
        }
        return instance;
    }

    public void registerCallback(final ITransceiverCallback callback) {
        if (ready) {
            try {
                // jOOR's as builds a dynamic proxy that implements the library's VmpCallback and
                // forwards each call to the same-named method of this wrapper. That is how the
                // library's notifySystemInfo reaches the caller's callback.
                Object t_callback = Reflect.on(new ITransceiverCallback() {
                    @Override
                    public int notifySystemInfo(String info) {
                        return callback.notifySystemInfo(info);
                    }
                }).as(Class.forName(packageName + ".VmpCallback"));
                Reflect.on(taskManager).call("registerCallback", t_callback);
            } catch (Exception e) {
                LogUtil.error("Transceiver registerCallback invoke exception!");
            }
        }
    }

    public void tapLocalTask(String info) {
        if (ready) {
            try {
                Reflect.on(taskManager).call("localTaskTapd", info);
            } catch (Exception e) {
                LogUtil.error("Transceiver localTaskTapd invoke exception!");
            }
        }
     }

    public void callLocalTaskWithCallback(String info, final ITransceiverCallback callback) {
        if (ready) {
            try {
                // Uses the same proxy wrapping as registerCallback, but the callback travels with
                // this single localTaskApi call instead of being registered.
                Object t_callback = Reflect.on(new ITransceiverCallback() {
                    @Override
                    public int notifySystemInfo(String info) {
                        return callback.notifySystemInfo(info);
                    }
                }).as(Class.forName(packageName + ".VmpCallback"));
                Reflect.on(taskManager).call("localTaskApi", info, t_callback);
            } catch (Exception e) {
                LogUtil.error("Transceiver registerCallback invoke exception!");
            }
        }
     }

    public void initialize(String ggTid, String mty4tid, String clientVersion, Context gameContext, String channelId) {
        if (ready) {
            try {
                // initBase is tried first with all five arguments. If it throws, init and
                // initByXid are tried instead, each only when its id is non-empty and each in its
                // own try, so a failure of one does not stop the other.
                Reflect.on(taskManager).call("initBase", ggTid, mty4tid, clientVersion, gameContext, channelId);
            } catch (Exception e) {
                try {
                    if (!TextUtils.isEmpty(ggTid)) {
                        Reflect.on(taskManager).call("init", ggTid, clientVersion, gameContext);
                    }
                } catch (Exception e1) {
                }

                try {
                    if (!TextUtils.isEmpty(mty4tid)) {
                        Reflect.on(taskManager).call("initByXid", mty4tid, clientVersion, gameContext);
                    }
                } catch (Exception e2) {
                }
            }
        }
    }

    public void callLocalTaskApi(String apiType) {
        if (ready) {
            try {
              Reflect.on(taskManager).call("localTaskApi", apiType);
            } catch (Exception e) {
                LogUtil.error("Transceiver localTaskApi invoke exception!");
            }
        }
    }

    public void setTaskConfig(String taskConfig) {
        if (ready) {
            try {
                // Failures here are swallowed with no log entry.
                Reflect.on(taskManager).call("setTaskConfig", taskConfig);
            } catch (Exception exception) {
            }
        }
    }

    public void start() {
        if (ready) {
            try {
                // start and stop pass the exception itself to the log, unlike the other forwarding
                // calls.
                Reflect.on(taskManager).call("start");
            } catch (Exception e) {
                LogUtil.error("Transceiver start invoke exception!", e);
            }
        }
    }

    public void stop() {
        if (ready) {
            try {
                Reflect.on(taskManager).call("stop");
            } catch (Exception e) {
                LogUtil.error("Transceiver stop invoke exception!", e);
            }
        }
    }
}
