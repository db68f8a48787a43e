/*
 * Sends events, binary payloads, file contents and log maps to the TDataMaster singleton, finding
 * its methods by reflection. initialize loads MSDKPIXINI settings and then calls the singleton's
 * initialize method. Each report method starts a new thread for each call, so the caller never
 * waits and failures are only logged. The singleton is looked up again through getTDMInstance on
 * every call instead of being cached.
 */
package com.syrotro.gcloud.msdk.pixui.core.tdm;

import android.content.Context;

import com.syrotro.gcloud.msdk.pixui.core.common.MSDKFile;
import com.syrotro.gcloud.msdk.pixui.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pixui.core.tools.MSDKPIXINI;
import com.tdatamaster.tdm.TDataMaster;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * TDM通信代理类，通过反射调用TDM接口
 */
public class MSDKTDMNativeProxy {
    /**
     * MSDK上报TDM指定的SrcID
     */
    public static final int TDM_MSDK_SRC_ID = 2003;

    /**TDM的类名*/
    private static final String TDM_CLASS_NAME = "com.tdatamaster.tdm.TDataMaster";

    /**
     * 获取TDM SDK实例
     */
    private static Object getTDMInstance() {
        // result stays null when getInstance cannot be found or throws, so callers get null rather
        // than an exception.
        Object result = null;
        try {
            int reportMode = TDataMaster.TDM_REPORT_STANDARD_MODE;
            Method meth1= TDataMaster.class.getMethod("getInstance");
            if (meth1 != null) {
                // getInstance is static, so it is invoked with a null receiver.
                result = meth1.invoke(null);
            }
        } catch (Exception ex) {
            MSDKLog.w("", "get TDM failed : " + ex.getMessage());
        }
        return result;
    }

    /**
     * 初始化TDM
     */
    public static boolean initialize(Context context) {
        MSDKLog.d("", "initTDM start");
        try {
            // MSDKPIXINI is initialised before any TDataMaster call; reportLog later reads the
            // game id from it.
            MSDKPIXINI.init(context);
            Object tdmInstance = getTDMInstance();
            if (tdmInstance != null) {
                Method method = tdmInstance.getClass().getMethod("initialize");
                // true is returned only when this invocation completes; any reflection failure or
                // exception from initialize ends in the catch and yields false.
                method.invoke(tdmInstance, new Object[]{});
                return true;
            } else {
                MSDKLog.d("", " tdm is null");
            }
        } catch (Exception e) {
            String message = e.getMessage();
            // An InvocationTargetException often has a null message, so a fixed text is logged
            // instead.
            MSDKLog.w("", message == null ? "failed with invocation of initialize" : e.getMessage());
        }
        return false;
    }

    /**
     * 上报二进制数据
     */
    public static void reportBinary(final int srcId, final String eventName, final String dataString) {
        // Each report gets its own thread, so several reports may reach TDataMaster in any order.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // getBytes uses the platform default charset; a null dataString throws here,
                    // inside the thread, and the exception is caught and logged.
                    byte[] data = dataString.getBytes();
                    int reportMode = TDataMaster.TDM_REPORT_STANDARD_MODE;
                    Method m = TDataMaster.class.getMethod("reportBinary",int.class, String.class, byte[].class, int.class);
                    // The length argument is always the whole array, e.g. "abc" gives 3 bytes and
                    // length 3; a null instance makes invoke throw, which is caught and logged.
                    m.invoke(getTDMInstance(), srcId, eventName, data, data.length);
                } catch (Exception ex) {
                    MSDKLog.w("", "reportBinary error: " + ex.getMessage());
                }
            }
        }).start();
    }

    /**
     * 上报流水
     */
    public static void reportEvent(final int srcId, final String eventName, final Map<String, String> eventInfo) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    int reportMode = TDataMaster.TDM_REPORT_STANDARD_MODE;
                    Method m = TDataMaster.class.getMethod("reportEvent",int.class, String.class, Map.class);
                    // The caller's map is read later on the worker thread, so changes made to it
                    // after this call can still be reported.
                    m.invoke(getTDMInstance(), srcId, eventName, eventInfo);
                } catch (Exception ex) {
                    MSDKLog.w("", "reportEvent error: " + ex.getMessage());
                }
            }
        }).start();
    }

    /**
     * 上报文件
     */
    public static void reportFile(final int srcId, final String eventName, final String filePath) {
        new Thread(new Runnable() {
            public void run() {
                // The file is read on the worker thread; an unreadable file is logged and nothing
                // is reported.
                byte[] bytes = MSDKFile.readFileWithReturnByte(filePath);
                if(bytes == null){
                    MSDKLog.e("", "readFile error: byte is null");
                    return;
                }
                try {
                    int reportMode = TDataMaster.TDM_REPORT_STANDARD_MODE;
                    Method m = TDataMaster.class.getMethod("reportBinary",int.class, String.class, byte[].class, int.class);
                    m.invoke(getTDMInstance(), srcId, eventName, bytes, bytes.length);
                }catch (Exception ex) {
                    MSDKLog.e("", "reportFile error: " + ex.getMessage());
                }

            }
        }).start();
    }

    /**
     * 上报Log
     */
    public static void reportLog(final Map<String, String> logs) {
        // This writes into the caller's map, overwriting any existing "gid" entry, so logs must be
        // mutable and non-null.
        logs.put("gid", String.valueOf(MSDKPIXINI.getGameID()));
        reportEvent(TDM_MSDK_SRC_ID, "log", logs);
    }


}
