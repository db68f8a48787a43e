/*
 * Fetches, verifies and unpacks one bundle zip on a background thread, then hands the state code
 * back on the main thread. doInBackground moves the zip kept by an earlier run back into place, or
 * downloads a fresh one. It then checks the md5, replaces the unpacked directory, renames the zip
 * after its content hash and records the result in the shared preferences. The url and dirPath
 * fields carry values from doInBackground to onPostExecute, so each task object serves a single
 * execution.
 */
package com.tencent.up.nb.core.resdownload;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.tencent.up.nb.core.utils.FileUtil;
import com.tencent.up.nb.core.utils.MD5Util;
import com.tencent.up.nb.core.utils.TLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * One bundle: arguments url, md5, cachePath ("moduleId/md5(url)"), cacheStr ("1": a cached zip
 * with the right md5 is used again), filterFileStr ("1": hidden and "__MACOSX" entries and names
 * holding ".." are skipped; names leaving the directory are always skipped). The zip is downloaded
 * to cacheRoot + cachePath + ".zip",
 * checked against md5 (when one is given), unpacked to cacheRoot + cachePath + "/" (a zip with no
 * entry is a failed unzip) and kept there as version + ".zip", the version being the zip's MD5,
 * where ResManager.getAllResVersion looks for it. Then the preferences ResManager reads are
 * written and ResManager tells its listeners.
 */
public class ResDownloadTask extends AsyncTask<String, Void, Integer> {
    private static final String TAG = "ResDownloadTask";
    public static final int STATE_OK = 0;
    public static final int STATE_DOWNLOAD_FAILED = -1;
    public static final int STATE_MD5_MISMATCH = -2;
    public static final int STATE_UNZIP_FAILED = -3;
    /**
     * Used for both the connect timeout and the read timeout, so it limits each wait rather than
     * the whole transfer.
     */
    private static final int TIMEOUT_MS = 15000;

    private final ResSetting setting;
    private String url;
    private String dirPath;

    public ResDownloadTask(ResSetting setting) {
        this.setting = setting;
    }

    @Override
    protected Integer doInBackground(String... args) {
        url = args[0];
        String md5 = args[1];
        String cachePath = args[2];
        boolean useCache = "1".equals(args[3]);
        boolean filter = "1".equals(args[4]);
        String root = setting.getCachePath();
        File zip = new File(root + cachePath + ".zip");
        dirPath = root + cachePath + "/";
        // The zip kept by an earlier run sits inside the unpacked directory, named after the
        // version recorded for this cachePath.
        File kept = new File(dirPath + setting.getSharedPreferences().getString(ResManager.KEY_VERSION + cachePath, "") + ".zip");

        // Reuse needs caching asked for, the kept file present, a matching md5 and a successful
        // rename to the download path. The && chain stops at the first failure, and then a fresh
        // download is made.
        if (!(useCache && kept.isFile() && md5Matches(kept, md5) && kept.renameTo(zip))) {
            if (!download(url, zip)) {
                return STATE_DOWNLOAD_FAILED;
            }
            if (!md5Matches(zip, md5)) {
                TLog.e(TAG, "md5 mismatch for " + url);
                zip.delete();
                return STATE_MD5_MISMATCH;
            }
        }
        File dir = new File(dirPath);
        // The old tree is cleared so files dropped from the new bundle do not linger. A reused zip
        // was already moved out to the download path, so it survives this.
        FileUtil.deleteDir(dir);
        if (!unzip(zip, dir, filter)) {
            FileUtil.deleteDir(dir);
            zip.delete();
            return STATE_UNZIP_FAILED;
        }

        // cachePath is "moduleId/urlMd5", so "game/ab12" splits into moduleId "game" and urlMd5
        // "ab12".
        String moduleId = cachePath.substring(0, cachePath.lastIndexOf('/'));
        String urlMd5 = cachePath.substring(cachePath.lastIndexOf('/') + 1);
        String version;
        try {
            // The version is the hash of the zip that was actually unpacked. If hashing fails, the
            // md5 argument is recorded instead.
            version = MD5Util.getFileMD5(zip.getPath());
        } catch (Exception e) {
            version = md5;
        }
        zip.renameTo(new File(dirPath + version + ".zip"));
        SharedPreferences.Editor editor = setting.getSharedPreferences().edit();
        editor.putString(ResManager.KEY_URL + moduleId, urlMd5);
        editor.putString(ResManager.KEY_VERSION + cachePath, version);
        editor.putLong(ResManager.KEY_TIME + cachePath, System.currentTimeMillis());
        // commit writes synchronously on this background thread, so the values are on disk before
        // onPostExecute reports the state.
        editor.commit();
        return STATE_OK;
    }

    @Override
    protected void onPostExecute(Integer state) {
        ResManager.getInstance().onResStateChanged(url, state, state >= 0 ? dirPath : "");
    }

    private static boolean md5Matches(File file, String md5) {
        if (TextUtils.isEmpty(md5)) {
            return true;
        }
        try {
            return md5.equalsIgnoreCase(MD5Util.getFileMD5(file.getPath()));
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean download(String url, File target) {
        HttpURLConnection connection = null;
        // Bytes go to a .part file, which is renamed onto the target only after the copy
        // completes.
        File part = new File(target.getPath() + ".part");
        try {
            target.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                TLog.e(TAG, "download " + url + ": HTTP " + connection.getResponseCode());
                return false;
            }
            try (InputStream in = new BufferedInputStream(connection.getInputStream());
                 OutputStream out = new FileOutputStream(part)) {
                copy(in, out);
            }
            target.delete();
            return part.renameTo(target);
        } catch (Exception e) {
            TLog.e(TAG, "download " + url + ": " + e);
            part.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static boolean unzip(File zip, File dir, boolean filter) {
        try (ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(zip))) {
            dir.mkdirs();
            ZipEntry entry;
            boolean any = false;
            while ((entry = in.getNextEntry()) != null) {
                any = true;
                String name = entry.getName();
                // With filtering on, names such as "__MACOSX/x", "a/.DS_Store" and "a/../b" are
                // skipped.
                if (filter && (name.startsWith("__MACOSX") || new File(name).getName().startsWith(".")
                        || name.contains(".."))) {
                    continue;
                }
                File out = new File(dir, name);
                // Whatever the filter, an entry whose canonical path is not under dir, such as
                // "../../x", is skipped.
                if (!out.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    copy(in, os);
                }
            }
            // any is set for every entry read, skipped ones included, so only a zip with no
            // entries at all counts as a failed unzip.
            return any;
        } catch (Exception e) {
            TLog.e(TAG, "unzip " + zip + ": " + e);
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        // Copies until read returns -1. On a ZipInputStream that is the end of the current entry,
        // so unzip calls this once per entry.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
