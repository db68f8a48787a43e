/*
 * Runs local tasks, asked for as JSON text, through a fixed table of ILocalTask handlers keyed by
 * cmd. Requests made while stopped are kept and run in order on the thread that calls start;
 * requests made while running run at once on the caller's thread. The shared BaseConfig, filled by
 * the init methods, setTaskConfig and refreshNetworkInfo, supplies the values request bodies
 * carry.
 */
package com.belmeno.tgpatask;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.local.ILocalTask;
import com.belmeno.tgpatask.transceivertool.local.UploadFile;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The task runner. Local tasks are asked for by JSON ({"cmd", "type", "name", "param"}); they run
 * while the runner is started, and requests made before start() wait for it. The task server's
 * host comes from setTaskConfig({"host": ...}).
 */
public class TransceiverManager {
    private static final TransceiverManager INSTANCE = new TransceiverManager();

    /**
     * Handlers by cmd; only "uploadFile" is registered, so any other cmd answers
     * ERROR_PARAM_TASK_INVALID.
     */
    private static final HashMap<String, ILocalTask> LOCAL_TASKS = new HashMap<>();

    static {
        LOCAL_TASKS.put("uploadFile", new UploadFile());
    }

    public static class BaseConfig {
        /**
         * The init methods turn nulls into ""; network stays "none" until refreshNetworkInfo runs.
         */
        public String ggTid = "", xid = "", clientVersion = "", channel = "", network = "none";
        /**
         * Package-private with no setter; setTaskConfig fills it and others read it through
         * getHost.
         */
        String host = "";

        public String getHost() {
            return host;
        }
    }

    private final BaseConfig baseConfig = new BaseConfig();
    /**
     * Requests made while stopped, run in order by the next start; guarded by this object's lock.
     */
    private final List<Runnable> waiting = new ArrayList<>();
    private volatile Context appContext;
    private VmpCallback callback;
    /**
     * callback and running are read and written only under this object's lock.
     */
    private boolean running = false;

    public static TransceiverManager getInstance() {
        return INSTANCE;
    }

    public Context getAppContext() {
        return appContext;
    }

    public BaseConfig getBaseConfig() {
        return baseConfig;
    }

    public void initBase(String ggTid, String xid, String clientVersion, Context context, String channel) {
        baseConfig.ggTid = ggTid == null ? "" : ggTid;
        baseConfig.xid = xid == null ? "" : xid;
        baseConfig.clientVersion = clientVersion == null ? "" : clientVersion;
        baseConfig.channel = channel == null ? "" : channel;
        // Keeps the application context, not the passed one; a null context throws.
        appContext = context.getApplicationContext();
    }

    public void init(String ggTid, String clientVersion, Context context) {
        initBase(ggTid, "", clientVersion, context, "");
    }

    public void initByXid(String xid, String clientVersion, Context context) {
        initBase("", xid, clientVersion, context, "");
    }

    public void setTaskConfig(String taskConfig) {
        try {
            // A missing "host" keeps the current value; text that isn't a JSON object also leaves
            // it and is only logged.
            baseConfig.host = new JSONObject(taskConfig).optString("host", baseConfig.host);
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "task config is not json");
        }
    }

    /** wifi, cellular or none. */
    public void refreshNetworkInfo() {
        Context context = appContext;
        ConnectivityManager cm = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        // Null at any step (no context, no ConnectivityManager, no capabilities) gives "none";
        // Wi-Fi wins over cellular when both are present, and any other transport gives "other".
        baseConfig.network = caps == null ? "none"
                : caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ? "wifi"
                : caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ? "cellular" : "other";
    }

    public synchronized void registerCallback(VmpCallback callback) {
        // Replaces any earlier callback; queued requests keep the callback they captured when
        // made.
        this.callback = callback;
    }

    public void start() {
        List<Runnable> queued;
        // The queue is copied and cleared under the lock, then run outside it, so other threads
        // aren't blocked meanwhile; their new requests run at once because running is already set.
        synchronized (this) {
            running = true;
            queued = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Runnable task : queued) {
            task.run();
        }
    }

    public synchronized void stop() {
        // Requests made after this wait for the next start; nothing already running is stopped.
        running = false;
    }

    public void localTaskTapd(String info) {
        localTaskApi(info);
    }

    public void localTaskApi(String info) {
        VmpCallback cb;
        synchronized (this) {
            cb = callback;
        }
        localTaskApi(info, cb);
    }

    public void localTaskApi(final String info, final VmpCallback cb) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                runLocalTask(info, cb);
            }
        };
        synchronized (this) {
            // The check and the enqueue share start's lock, so no request is left queued after
            // start drains.
            if (!running) {
                waiting.add(run);
                return;
            }
        }
        run.run();
    }

    /** A task that can't start answers at once: {"localTaskApi":{"code","msg","cmd"}}. */
    private void runLocalTask(String info, VmpCallback cb) {
        LocalTaskParam task = LocalTaskParam.fromJson(info);
        ILocalTask localTask = task == null ? null : LOCAL_TASKS.get(task.cmd);
        // Bad JSON gives a null task and an unknown cmd a null handler, both yielding
        // ERROR_PARAM_TASK_INVALID (2) without running anything; otherwise the handler gets the
        // task, a fresh random UUID string and the callback.
        int code = localTask == null ? ErrorCode.ERROR_PARAM_TASK_INVALID.getKey()
                : localTask.exceuteLocalTask(task, UUID.randomUUID().toString(), cb);
        // Only a non-zero code is reported, and only with a callback; e.g. {"cmd":"foo"} sends a
        // localTaskApi object with code 2 and cmd "foo".
        if (code != ErrorCode.SUCCESS.getKey() && cb != null) {
            try {
                JSONObject local = new JSONObject().put("code", code).put("msg", "local task not started")
                        .put("cmd", task == null ? "" : task.cmd);
                cb.notifySystemInfo(new JSONObject().put("localTaskApi", local).toString());
            } catch (Exception e) {
                // A failing callback or JSON build is only logged.
                LogUtil.e(ConfigConsts.LOG_TAG, e.toString());
            }
        }
    }
}
