/*
 * Checks the pre-downloaded resource probe against content providers the test registers as app
 * stores. StoreProvider answers a support query, lists two files of which one is finished, records
 * deleted file ids and answers a call with one file. setUp registers it under the configured store
 * authority, and the third test also registers it under the market authority. The first test
 * drives the probe through cloud config and scene changes, then checks the report and the
 * encrypted mark file. The second uses a CommonFileMover built from channel info, and the third
 * checks the market provider's version gate.
 */
package com.belmeno.mgpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import com.belmeno.mgpa.gradish.ChannelProbeManager;
import com.belmeno.mgpa.gradish.CommonFileMover;
import com.belmeno.mgpa.gradish.ConfigHolder;
import com.belmeno.mgpa.gradish.DataType;
import com.belmeno.mgpa.gradish.HuaweiPreFileProvider;
import com.belmeno.mgpa.toolkit.util.AESUtil;
import com.belmeno.mgpa.toolkit.util.FileUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 14: the pre-downloaded resource probe against store providers registered by the test. */
@RunWith(RobolectricTestRunner.class)
public class MgpaPreDownloadTest {
    /** A store's pre-download provider: supported, one finished file (md5 AB12), deletes kept. */
    public static class StoreProvider extends ContentProvider {
        /**
         * Static so the test can read ids deleted through the Robolectric-built instance; it lasts
         * across tests, so it is cleared before use.
         */
        static final List<String> deleted = new ArrayList<>();

        @Override
        public boolean onCreate() {
            // Holds no state to set up; true lets the provider load.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every path other than /support gets the file list, so the configured files URI needs
            // no branch of its own.
            if (uri.getPath().equals("/support")) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"supported"});
                cursor.addRow(new Object[]{1});
                return cursor;
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{"md5", "fileUri", "state"});
            // The md5 values are lower case here while the config uses upper case, yet AB12 is
            // reported, so the match ignores case. State 2 marks the finished file and state 1 the
            // unfinished pak2.
            cursor.addRow(new Object[]{"ab12", "content://com.test.store/pak1", 2});
            cursor.addRow(new Object[]{"cd34", "content://com.test.store/pak2", 1});
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Each file query parameter is recorded, so ids 7 and 8 both land in deleted, in
            // order.
            deleted.addAll(uri.getQueryParameters("file"));
            return 1;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle reply = new Bundle();
            // returnCode 0 with three parallel arrays of one entry each: the market file's uri,
            // its length and its name.
            reply.putInt("returnCode", 0);
            reply.putStringArray("fileUris", new String[]{"content://market/pak1"});
            reply.putLongArray("fileLengths", new long[]{10});
            reply.putStringArray("fileNames", new String[]{"pak1"});
            return reply;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * One channel JSON feeds both the cloud config in the first test and the hand-built
     * ProbeChannelInfo in the second.
     */
    private static final String CHANNEL = "{\"channel\":\"teststore\",\"providerUri\":\"content://com.test.store\","
            + "\"supportQueryUri\":\"content://com.test.store/support\",\"preDownloadQueryUri\":\"content://com.test.store/files\","
            + "\"deleteUri\":\"content://com.test.store/delete\"}";

    private MgpaTestSupport.Server server;
    private IMGPAService mgpa;

    @Before
    public void setUp() throws Exception {
        server = new MgpaTestSupport.Server();
        mgpa = MgpaTestSupport.start(RuntimeEnvironment.getApplication(), server);
        // Registers the store under the authority that the channel's URIs use, so resolver queries
        // reach StoreProvider.
        Robolectric.buildContentProvider(StoreProvider.class).create("com.test.store");
    }

    @After
    public void tearDown() {
        MgpaTestSupport.applyConfig("{}");
        server.close();
    }

    @Test
    public void sceneLoadProbesTheConfiguredStoreReportsTheHitAndKeepsAnEncryptedMark() throws Exception {
        // Served when the SDK fetches its config: the switch turns on background pre-download,
        // with two files to look for and one channel to ask.
        server.answers.put("/config", "{\"switches\":{\"bgPreDownload\":true},\"preDownload\":{\"files\":["
                + "{\"md5\":\"AB12\",\"name\":\"pak1\"},{\"md5\":\"CD34\",\"name\":\"pak2\"}],\"channels\":[" + CHANNEL + "]}}");
        // Scene 1 makes the SDK fetch the config. The fetch is awaited and the worker drained
        // before the next scene change, so the config is applied first.
        mgpa.updateGameInfo(DataType.SCENE.getValue(), "1");
        assertNotNull(server.next("/config"));
        MgpaTestSupport.drainWorker();
        // Scene 2 then runs the probe with the applied config.
        mgpa.updateGameInfo(DataType.SCENE.getValue(), "2");

        // Requests are kept as "path?query body", so the text after the first space is the report
        // JSON.
        JSONObject report = new JSONObject(server.next("fileMD5").split(" ", 2)[1]);
        assertEquals("AB12", report.getString("fileMD5"));
        assertEquals("content://com.test.store/pak1", report.getString("filePath"));
        assertEquals("teststore", report.getString("channel"));
        // The report carries its own state value, 1, not the provider's 2.
        assertEquals("1", report.getString("state"));
        // the unfinished pak2 gives no report
        MgpaTestSupport.drainWorker();
        // The worker is drained first so any report about pak2 would already be queued; no request
        // may name CD34.
        for (String request : server.requests) {
            assertFalse(request, request.contains("CD34"));
        }

        // The mark file is stored as base64 ciphertext, so the channel name must not show in it as
        // plain text.
        String marks = FileUtil.readFile(ChannelProbeManager.cacheFilePath);
        assertFalse(marks.contains("teststore"));
        // Decrypted with the native key, the marks map each md5 to the channels holding that file.
        JSONObject plain = new JSONObject(AESUtil.decryptFromBase64(marks, MGPANative.getKey()));
        assertTrue(plain.getJSONObject("AB12").has("teststore"));
        assertFalse(plain.has("CD34"));
    }

    @Test
    public void configuredStoreDeletesFilesById() throws Exception {
        // Filled by hand with only the channel, provider and delete URIs, leaving out the support
        // and query URIs.
        ConfigHolder.ProbeChannelInfo info = new ConfigHolder.ProbeChannelInfo();
        JSONObject channel = new JSONObject(CHANNEL);
        info.channel = channel.getString("channel");
        info.providerUri = channel.getString("providerUri");
        info.deleteUri = channel.getString("deleteUri");
        StoreProvider.deleted.clear();
        // deleteFiles returns true and hands both ids to the provider's delete as file parameters,
        // in order.
        assertTrue(CommonFileMover.fromConfig(info).deleteFiles(Arrays.asList("7", "8")));
        assertEquals(Arrays.asList("7", "8"), StoreProvider.deleted);
        // without a support query the channel does not count as supported
        assertFalse(CommonFileMover.fromConfig(info).isSupported());
    }

    @Test
    public void huaweiMarketGivesItsFilesFromVersion120101302() throws Exception {
        // The market authority gets a StoreProvider too, so the market provider reads its call
        // reply.
        Robolectric.buildContentProvider(StoreProvider.class).create("com.huawei.appgallery.game.CONTENT_URI");
        PackageInfo market = new PackageInfo();
        market.packageName = "com.huawei.appmarket";
        // One below the version the provider accepts, so isSupported is false.
        market.versionCode = 120101301;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(market);
        assertFalse(new HuaweiPreFileProvider().isSupported());
        // Installed again with the next version code; a new provider instance below checks the
        // updated record.
        market.versionCode = 120101302;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(market);
        HuaweiPreFileProvider huawei = new HuaweiPreFileProvider();
        assertTrue(huawei.isSupported());
        // pak1 is looked up in the reply's fileNames and its uri is returned; the unknown pak3
        // gives none.
        assertEquals("content://market/pak1", huawei.getFilePath("any", "pak1"));
        assertEquals("none", huawei.getFilePath("any", "pak3"));
    }
}
