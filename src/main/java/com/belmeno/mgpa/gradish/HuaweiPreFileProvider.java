/*
 * Looks up pre-downloaded files through a content provider at a fixed authority and reports
 * resource actions and update results back to it. On the first getFilePath call it queries the
 * provider once, filling fileInfoMap keyed by file name with each URI and length; later lookups
 * read only that map. isSupported gates use on an app-market package's version code, cached after
 * the first read. Each provider call acquires an unstable client and closes it afterwards, and
 * failures are logged instead of thrown.
 */
package com.belmeno.mgpa.gradish;

import android.content.ContentProviderClient;
import android.net.Uri;
import android.os.Bundle;

import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.CloserUtil;
import com.belmeno.mgpa.toolkit.util.DeviceUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.HashMap;
import java.util.List;

public class HuaweiPreFileProvider implements ExternalFileSource {

    /**
     * -1 means not read yet; isSupported fills it on its first successful call.
     */
    private long cachedVersionCode;
    public HashMap<String, PreFileInfo> fileInfoMap;
    /**
     * Stays true after any query attempt, so a failed or empty query is not retried and later
     * lookups return "none".
     */
    public boolean queried;

    public HuaweiPreFileProvider() {
        fileInfoMap = new HashMap<>();
        queried = false;
        cachedVersionCode = -1L;
    }

    static class PreFileInfo {
        String fileName;
        long length;
        String uri;

        public PreFileInfo(String uri, String fileName, long length) {
            this.uri = uri;
            this.fileName = fileName;
            this.length = length;
        }

        @Override // java.lang.Object
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("HuaweiPreFileInfo{uri='");
            sb.append(uri);
            sb.append('\'');
            sb.append(", fileName='");
            sb.append(fileName);
            sb.append('\'');
            sb.append(", length=");
            sb.append(length);
            sb.append('}');
            return sb.toString();
        }
    }

    private void queryPreFiles() {
        ContentProviderClient contentProviderClient = null;
        try {
            // Set before the call, so an exception still marks the query as done.
            queried = true;
            contentProviderClient = openProviderClient();
            Bundle call = contentProviderClient.call("queryDetail", "", null);
            // A null reply is treated as failure code 1, and the map stays empty.
            int returnCode = 1;
            if (call != null) {
                returnCode = call.getInt("returnCode");
            }
            LogUtil.d(ExternalFileSource.TAG, "[init]: returnCode: " + returnCode);
            if (returnCode != 0) {
                return;
            }
            String[] fileUris = call.getStringArray("fileUris");
            long[] fileLengths = call.getLongArray("fileLengths");
            String[] fileNames = call.getStringArray("fileNames");
            if (fileUris != null && fileLengths != null && fileNames != null) {
                // Only indexes present in all three arrays are used; for example, lengths 3, 2 and
                // 3 give two entries.
                int min = Math.min(Math.min(fileUris.length, fileLengths.length), fileNames.length);
                for (int i = 0; i < min; i++) {
                    PreFileInfo preFileInfo = new PreFileInfo(fileUris[i], fileNames[i], fileLengths[i]);
                    // A repeated file name replaces the earlier entry, so the last one wins.
                    fileInfoMap.put(fileNames[i], preFileInfo);
                    LogUtil.d(ExternalFileSource.TAG, "[init]: add PreFile Info: " + preFileInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloserUtil.close(contentProviderClient);
        }
    }

    private ContentProviderClient openProviderClient() {
        // This returns null when no provider matches the URI; the following call then throws, and
        // each caller's catch logs it.
        return AppUtil.getAppContext().getContentResolver().acquireUnstableContentProviderClient(Uri.parse("content://com.huawei.appgallery.game.CONTENT_URI"));
    }

    @Override
    public String getFilePath(String md5, String fileName) {
        // "none" is returned when the name is unknown or the query throws. The md5 is not used.
        try {
            if (!queried) {
                queryPreFiles();
            }
            PreFileInfo preFileInfo = fileInfoMap.get(fileName);
            return preFileInfo != null ? preFileInfo.uri : "none";
        } catch (Exception e) {
            LogUtil.e(ExternalFileSource.TAG, e.getMessage());
            return "none";
        }
    }

    @Override
    public String getManufacturer() {
        // Lowercased with the default locale.
        return DeviceUtil.getProductManufacture().toLowerCase();
    }

    @Override
    public boolean isSupported() {
        boolean supported = false;
        try {
            // The version code is read only once; later calls reuse the cached value.
            if (cachedVersionCode == -1) {
                cachedVersionCode = AppUtil.getAppContext().getPackageManager().getPackageInfo("com.huawei.appmarket", 0).versionCode;
            }
            // Only versions at or above this code are supported; a missing package throws and
            // yields false.
            if (cachedVersionCode >= 120101302) {
                supported = true;
            }
            return supported;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onUpdateStateChanged(String fileMd5, boolean fromLocal, String channel) {
    }

    @Override
    public void reportResAction(boolean begin) {
        ContentProviderClient openProviderClient = openProviderClient();
        try {
            Bundle bundle = new Bundle();
            // The provider receives "BEGIN" when begin is true and "END" otherwise.
            bundle.putString("action", begin ? "BEGIN" : "END");
            openProviderClient.call("submitResAction", "", bundle);
        } catch (Exception e) {
            LogUtil.e(ExternalFileSource.TAG, e.getMessage());
        } finally {
            CloserUtil.close(openProviderClient);
        }
    }

    @Override
    public void submitUpdateResult(boolean success) {
        // Only successful updates are reported; a failure sends nothing to the provider.
        if (!success) {
            return;
        }
        ContentProviderClient contentProviderClient = null;
        try {
            contentProviderClient = openProviderClient();
            Bundle bundle = new Bundle();
            // Result code 0 is sent to signal success.
            bundle.putInt("result", 0);
            contentProviderClient.call("submitUpdateResult", "", bundle);
        } catch (Exception e) {
            LogUtil.e(ExternalFileSource.TAG, e.getMessage());
        } finally {
            CloserUtil.close(contentProviderClient);
        }
    }

    @Override
    public boolean supportsFileList(List<String> list) {
        // File lists are never supported by this source.
        return false;
    }
}
