/*
 * Exposes another app's file store through a content provider, using URIs supplied per channel
 * from configuration. Each operation opens its own unstable provider client, runs a single query
 * or delete against a separately configured URI, and closes what it opened in a finally block, so
 * no client is held between calls. A blank URI turns its operation off without touching the
 * provider. Any exception is printed and mapped to the same negative result as an empty answer.
 * The reporting and enable/disable calls have no effect.
 */
package com.belmeno.mgpa.gradish;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.CloserUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.StringUtil;

import java.util.List;

public class CommonFileMover implements ExternalFileSource {
    public static final String LOG_TAG = Constants.TAG + "-CommonFileMover";
    public final String providerUri;
    /**
     * The provider URI is only used to acquire the client, while these three URIs are the ones
     * actually queried or deleted.
     */
    public final String supportQueryUri;
    public final String preDownloadQueryUri;
    public final String deleteUri;
    public final String channel;

    public CommonFileMover(String channel, String providerUri, String supportQueryUri, String preDownloadQueryUri, String deleteUri) {
        this.channel = channel;
        this.providerUri = providerUri;
        this.supportQueryUri = supportQueryUri;
        this.preDownloadQueryUri = preDownloadQueryUri;
        this.deleteUri = deleteUri;
    }

    /**
     * Copies the five fields as given; a blank URI is not rejected here and only shows up later as
     * a disabled operation.
     */
    public static CommonFileMover fromConfig(ConfigHolder.ProbeChannelInfo info){
        return new CommonFileMover(info.channel, info.providerUri, info.supportQueryUri, info.preDownloadQueryUri, info.deleteUri);
    }

    /**
     * Returns null when no provider URI is configured or no provider matches it. The caller owns a
     * returned client and must close it.
     */
    private ContentProviderClient acquireClient() {
        if (StringUtil.isEmpty(providerUri)) {
            return null;
        }
        Uri uri = Uri.parse(providerUri);
        ContentResolver cr = AppUtil.getAppContext().getContentResolver();
        return cr.acquireUnstableContentProviderClient(uri);
    }

    @Override
    public String getManufacturer() {
        return channel;
    }


    /**
     * Looks up a pre-downloaded copy by MD5 by adding an md5 parameter to the query URI and
     * scanning rows for a usable one. Every failed path returns the literal string "none", never
     * null, so callers must test for that value.
     */
    @Override
    public String getFilePath(String md5, String fileName) {
        LogUtil.d(LOG_TAG, "[getPreDownloadFilePath]: fileName: " + fileName + " channel: " + channel);
        if (StringUtil.isEmpty(preDownloadQueryUri)) {
            return "none";
        }
        Cursor cursor = null;
        ContentProviderClient client = null;
        try {
            client = acquireClient();
            if (client != null) {
                cursor = client.query(
                        Uri.parse(preDownloadQueryUri).buildUpon()
                                .appendQueryParameter("md5", md5)
                                .build()
                        , null, null, null, null);
                if (cursor != null) {
                    int md5Index = cursor.getColumnIndex("md5");
                    int fileUriIndex = cursor.getColumnIndex("fileUri");
                    int stateIndex = cursor.getColumnIndex("state");
                    // All three columns must be present; if any is missing the loop is skipped and
                    // the result falls through to "none".
                    if (md5Index >= 0 && fileUriIndex >= 0 && stateIndex >= 0) {
                        while (cursor.moveToNext()) {
                            String md5Accept = cursor.getString(md5Index);
                            String fileUri = cursor.getString(fileUriIndex);
                            int state = cursor.getInt(stateIndex);
                            LogUtil.d(LOG_TAG, "[getPreDownloadFilePath]: " +
                                    " in channel: " + channel + " fileName: " + fileName
                                    + " fileUri: " + fileUri + " state: " + state);
                            // The md5 is compared again, ignoring case, rather than trusting the
                            // query filter, so rows for other files are skipped.
                            boolean match = md5.equalsIgnoreCase(md5Accept);
                            // state 2 marks a finished download
                            if (match && state == 2 && !TextUtils.isEmpty(fileUri)) {
                                return fileUri;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloserUtil.close(cursor);
            CloserUtil.close(client);
        }
        return "none";
    }


    /**
     * Only the int value 1 in the first column of the first row counts as supported; an empty
     * cursor, no client or an exception gives false.
     */
    @Override
    public boolean isSupported() {
        if (StringUtil.isEmpty(supportQueryUri)) {
            return false;
        }
        Cursor cursor = null;
        ContentProviderClient client = null;
        try {
            client = acquireClient();
            if (client == null) {
                LogUtil.d(LOG_TAG, "[isSupportPreDownload]: unstableClient get null. in channel: " + channel);
                return false;
            }
            cursor = client.query(Uri.parse(supportQueryUri), null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                boolean res = cursor.getInt(0) == 1;
                LogUtil.d(LOG_TAG, "[isSupportPreDownload]: in channel: " + channel + " res: " + res);
                return res;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloserUtil.close(cursor);
            CloserUtil.close(client);
        }
        return false;
    }

    @Override
    public void reportDownloadResult(String fileMD5, boolean fromLocal, String fromChannel) {
        // do nothing
    }

    @Override
    public void setPreDownloadEnabled(boolean enabled) {
        // do nothing
    }

    @Override
    public void setCleanupEnabled(boolean enabled) {
        // do nothing
    }

    /**
     * Sends one delete whose URI repeats the file parameter per id, so ids a and b give
     * ?file=a&file=b. True only means the call did not throw: the deleted row count is not
     * checked, and an empty list still sends a delete with no file parameter.
     */
    @Override
    public boolean deleteFiles(List<String> downloadIds) {
        if (StringUtil.isEmpty(deleteUri)) {
            return false;
        }
        ContentProviderClient client = null;
        try {
            client = acquireClient();
            if (client == null) {
                return false;
            }
            Uri.Builder builder = Uri.parse(deleteUri).buildUpon();
            for (String downloadId : downloadIds) {
                builder.appendQueryParameter("file", downloadId);
            }
            client.delete(builder.build(), null, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloserUtil.close(client);
        }
        return false;
    }
}
