/*
 * Resolves storage locations for the SDK: private subdirectories under the host context's files
 * directory, paths of bundles kept by ResManager under the "jsbundle" type, and a root under
 * external or internal storage prefixed with a partition id. Every method that needs a context
 * returns null when AppContexts.host() finds none. The partition id is static state read when
 * getNBPath builds a path, so setPatitionId must run first for its value to appear in that path.
 */
package com.tencent.grobot.system;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.tencent.grobot.biz.Session;
import com.tencent.grobot.biz.Sessions;
import com.tencent.up.nb.core.resdownload.ResManager;
import com.tencent.up.nb.core.utils.TLog;

import java.io.File;

public class Files {
    private static final String TAG = "Files";
    /**
     * Children are removed depth first because File.delete fails on a non-empty directory;
     * listFiles returns null for an unreadable directory, in which case only the delete of the
     * directory itself is attempted.
     */
    public static void deleteRecursive(File f) {
        if (f.isDirectory()) {
            final File files[] = f.listFiles();
            if (files != null) {
                for (File file: files) {
                    deleteRecursive(file);
                }
            }
        }
        f.delete();
    }

    public static String getInnerFilesDir(String dirName) {
        Context ctx = AppContexts.host();
        if (null == ctx) {
            TLog.d(TAG, "getInnerFilesDir, context is null");
            return null;
        }
        String ret = ctx.getFilesDir().getAbsolutePath() + File.separator + dirName;
        File f = new File(ret);
        if (f.exists()) {
            // A plain file with the requested name is deleted so that a directory can be created
            // in its place under the same path.
            if (!f.isDirectory()) {
                deleteRecursive(f);
                f.mkdirs();
            }
        } else {
            f.mkdirs();
        }
        return ret;
    }

    public static String getLocalFilePath(String businessid, String filePath) {
        return ResManager.getInstance().getLoaclResPath("jsbundle", businessid + File.separator + filePath);
    }

    public static String getLocalNBPackagePath() {
        // With no current session the package path falls back to the "GRobotSDK" module; in both
        // cases the last path segment is the MD5 that ResManager holds for that module.
        final Session ss = Sessions.get("current_session");
        if (null != ss) {
            return ResManager.getInstance().getLoaclResPath("jsbundle", ss.moduleId() + File.separator + ResManager.getInstance().getLoaclResMD5("jsbundle", ss.moduleId()));
        }
        return ResManager.getInstance().getLoaclResPath("jsbundle", "GRobotSDK" + File.separator + ResManager.getInstance().getLoaclResMD5("jsbundle", "GRobotSDK"));
    }

    public static String getNBPath() {
        return getPathRootDir("/nb/");
    }

    /**
     * 判断SDCard是否可用
     */
    public static boolean isSDCardExistAndCanWrite() {
        return (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState()));
    }

    @TargetApi(8)
    private static String getPathRootDir(String subDir) {
        Context ctx = AppContexts.host();
        if (null == ctx) {
            return null;
        }
        String rootDir = null;
        // External storage is used only when mounted, and if it is mounted but getExternalFilesDir
        // returns null the result is null rather than internal storage; e.g. unmounted, default
        // partition and "/nb/" give <filesDir>/game/nb/.
        if (isSDCardExistAndCanWrite()) {
            File parentFile = ctx.getExternalFilesDir(null);
            if (parentFile != null) {
                rootDir = parentFile.getAbsolutePath() + File.separator + mPatitionId + subDir;
            }
        } else {
            rootDir = ctx.getFilesDir().getAbsolutePath() + File.separator + mPatitionId + subDir;
        }
        return rootDir;
    }

    public static void setPatitionId(String patitionId) {
        // Only the first non-default id is kept: setting "game", then "a", then "b" leaves "a",
        // because the later call sees a value that is neither empty nor the default.
        if (TextUtils.isEmpty(mPatitionId) || PARTITION_NAME_DEFAULT.equals(mPatitionId)) {
            mPatitionId = patitionId;
        }
    }

    private static final String PARTITION_NAME_DEFAULT = "game";
    private static String mPatitionId = PARTITION_NAME_DEFAULT;


    private Files() {}

}
