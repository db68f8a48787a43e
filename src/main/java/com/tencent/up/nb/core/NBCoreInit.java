package com.tencent.up.nb.core;

import android.content.Context;

import com.tencent.mtt.hippy.HippyAPIProvider;
import com.tencent.up.nb.core.resdownload.ResManager;
import com.tencent.up.nb.core.utils.GlobalUtil;
import com.tencent.up.nb.core.utils.LogInterface;
import com.tencent.up.nb.core.utils.TLog;

import java.util.ArrayList;

/**
 * The host's entry to nb: process-wide settings into GlobalUtil and the bundle cache under
 * nbRootPath (which must end with a separator) for ResManager. orientation and requestId are only
 * logged.
 */
public class NBCoreInit {
    private static final String TAG = "NBCoreInit";

    public static void initSDK(Context context, String nbRootPath, String moduleId, boolean debug,
            int orientation, String requestId, ArrayList<HippyAPIProvider> packages, String logTag,
            LogInterface logInterface) {
        GlobalUtil global = GlobalUtil.getInstance();
        global.setLogInterface(logTag, logInterface);
        global.setDebug(debug);
        global.defaultModuleID(moduleId);
        global.setHippyPackages(packages);
        ResManager.getInstance().init(context, ResManager.TYPE_JSBUNDLE, nbRootPath);
        TLog.d(TAG, "initSDK moduleId=" + moduleId + ", debug=" + debug + ", orientation="
                + orientation + ", requestId=" + requestId);
    }
}
