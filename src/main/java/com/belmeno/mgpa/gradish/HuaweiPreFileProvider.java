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

/**
 * File source backed by an app market's content provider. The file list is queried once, lazily,
 * on the first getFilePath.
 */
public class HuaweiPreFileProvider implements ExternalFileSource {

    /**
     * -1 means the version has not been read yet.
     */
    private long cachedVersionCode;
    public HashMap<String, PreFileInfo> fileInfoMap;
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

        public PreFileInfo(String str, String str2, long j) {
            uri = str;
            fileName = str2;
            length = j;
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
            // Set before the call so a failed query is not retried. The map then stays empty and
            // lookups return "none".
            queried = true;
            contentProviderClient = openProviderClient();
            Bundle call = contentProviderClient.call("queryDetail", "", null);
            // Defaults to non-zero so a null reply counts as failure. This also means call is
            // non-null past the check below.
            int i = 1;
            if (call != null) {
                i = call.getInt("returnCode");
            }
            String str = ExternalFileSource.TAG;
            LogUtil.d(str, "[init]: returnCode: " + i);
            if (i != 0) {
                return;
            }
            String[] stringArray = call.getStringArray("fileUris");
            long[] longArray = call.getLongArray("fileLengths");
            String[] stringArray2 = call.getStringArray("fileNames");
            if (stringArray != null && longArray != null && stringArray2 != null) {
                // The three arrays pair up by index, and entries past the shortest are dropped.
                // For example, 3 URIs, 3 lengths and 2 names give 2 entries.
                int min = Math.min(Math.min(stringArray.length, longArray.length), stringArray2.length);
                for (int i2 = 0; i2 < min; i2++) {
                    PreFileInfo preFileInfo = new PreFileInfo(stringArray[i2], stringArray2[i2], longArray[i2]);
                    // Keyed by file name, so a repeated name keeps the last entry.
                    fileInfoMap.put(stringArray2[i2], preFileInfo);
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
        return AppUtil.getAppContext().getContentResolver().acquireUnstableContentProviderClient(Uri.parse("content://com.huawei.appgallery.game.CONTENT_URI"));
    }

    @Override
    public String getFilePath(String str, String str2) {
        // "none" is returned when the name is unknown or the query throws. The first argument is
        // not used.
        String str3 = "none";
        try {
            if (!queried) {
                queryPreFiles();
            }
            PreFileInfo preFileInfo = fileInfoMap.get(str2);
            return preFileInfo != null ? preFileInfo.uri : str3;
        } catch (Exception e) {
            LogUtil.e(ExternalFileSource.TAG, e.getMessage());
            return str3;
        }
    }

    @Override
    public String getManufacturer() {
        return DeviceUtil.getProductManufacture().toLowerCase();
    }

    @Override
    public boolean isSupported() {
        boolean z = false;
        try {
            // Cached only after a successful lookup. If the package is absent, the exception
            // leaves -1 and the lookup repeats on every call.
            if (cachedVersionCode == -1) {
                cachedVersionCode = AppUtil.getAppContext().getPackageManager().getPackageInfo("com.huawei.appmarket", 0).versionCode;
            }
            if (cachedVersionCode >= 120101302) {
                z = true;
            }
            return z;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onUpdateStateChanged(String str, boolean z, String str2) {
    }

    @Override
    public void reportResAction(boolean z) {
        ContentProviderClient openProviderClient = openProviderClient();
        try {
            Bundle bundle = new Bundle();
            // true sends "BEGIN", false sends "END".
            bundle.putString("action", z ? "BEGIN" : "END");
            openProviderClient.call("submitResAction", "", bundle);
        } catch (Exception e) {
            LogUtil.e(ExternalFileSource.TAG, e.getMessage());
        } finally {
            CloserUtil.close(openProviderClient);
        }
    }

    @Override
    public void submitUpdateResult(boolean z) {
        // Only successful updates are reported, always with result 0.
        if (!z) {
            return;
        }
        ContentProviderClient contentProviderClient = null;
        try {
            contentProviderClient = openProviderClient();
            Bundle bundle = new Bundle();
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
        return false;
    }
}
