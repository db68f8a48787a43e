/*
 * Robolectric tests for configuration: feature switches and per-feature sections from a cloud
 * config, several config parsers, ini settings in the cache directory, and a channel value read
 * from an APK signing block. setUp starts the service against a local test server. tearDown
 * applies "{}" before closing the server, so switches turned on by one test do not carry into the
 * next.
 */
package com.belmeno.mgpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belmeno.mgpa.function.BiLinkHelper;
import com.belmeno.mgpa.function.GameAdaptionHelper;
import com.belmeno.mgpa.gradish.ApkChannelInfoReader;
import com.belmeno.mgpa.gradish.CategoryMap;
import com.belmeno.mgpa.gradish.ChannelFlags;
import com.belmeno.mgpa.gradish.CleanupConfig;
import com.belmeno.mgpa.gradish.ConfigManager2;
import com.belmeno.mgpa.gradish.ConfigTable;
import com.belmeno.mgpa.gradish.GameAdaptionConfig;
import com.belmeno.mgpa.gradish.GameEngine;
import com.belmeno.mgpa.gradish.Pair2;
import com.belmeno.mgpa.gradish.SspChannelParser;
import com.belmeno.mgpa.gradish.TaskConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 13: feature flags from the cloud config, the config parsers, the ini settings and the APK channel. */
@RunWith(RobolectricTestRunner.class)
public class MgpaConfigTest {
    private MgpaTestSupport.Server server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new MgpaTestSupport.Server();
        app = RuntimeEnvironment.getApplication();
        MgpaTestSupport.start(app, server);
    }

    @After
    public void tearDown() {
        MgpaTestSupport.applyConfig("{}");
        server.close();
    }

    @Test
    public void featureFlagsAndTheirConfigsComeFromTheCloudConfig() throws Exception {
        assertFalse(BiLinkHelper.isFuncOpen());
        // One config turns the biLink switch on and carries each feature's own section.
        // gameAdaption gets settings but no switch, so its helper stays closed while its config
        // and the vendor section can still be read.
        MgpaTestSupport.applyConfig("{\"switches\":{\"biLink\":true},\"biLink\":{\"mode\":2},"
                + "\"vendor\":{\"clientData\":\"code\"},\"gameAdaption\":{\"gameCode\":3}}");
        assertTrue(BiLinkHelper.isFuncOpen());
        assertFalse(GameAdaptionHelper.isFuncOpen());
        assertEquals(2, BiLinkHelper.getConfig().getInt("mode"));
        assertEquals("code", GameAdaptionHelper.getVendorConfig().getString("clientData"));
        assertEquals(3, GameAdaptionHelper.getConfig().getInt("gameCode"));
        // the self-adaption module is not in this build: only a warning
        GameAdaptionHelper.checkAndStart();
    }

    @Test
    public void parsersKeepTheirRules() throws Exception {
        ConfigTable table = new ConfigTable();
        // Keys have four '|'-separated fields. "bad|key" has two, so the parse still succeeds but
        // that key gets no params, while a value that is not an object fails the whole parse.
        assertTrue(table.parseConfig(new JSONObject("{\"1|boost|2|3\":{\"cpu\":\"4\"},\"bad|key\":{}}")));
        assertEquals("4", table.getParams("1|boost|2|3").get("cpu"));
        assertNull(table.getParams("bad|key"));
        assertFalse(table.parseConfig(new JSONObject("{\"1|a|2|3\":5}")));

        CategoryMap categories = new CategoryMap();
        // Each listed value maps back to its key, so "4" finds "maps". An empty list adds nothing,
        // and an unlisted value gives null.
        assertTrue(categories.loadFromJson(new JSONObject("{\"maps\":[3,4],\"empty\":[]}")));
        assertEquals("maps", categories.findKey("4"));
        assertNull(categories.findKey("9"));

        CleanupConfig cleanup = new CleanupConfig();
        // Without a fileName list the cleanup config is rejected. With one, both names are kept.
        assertFalse(cleanup.parseConfig(new JSONObject("{\"versionCode\":2,\"dir\":[\"a\"]}")));
        assertTrue(cleanup.parseConfig(new JSONObject("{\"versionCode\":2,\"dir\":[\"a\"],\"fileName\":[\"b\",\"c\"]}")));
        assertEquals(2, cleanup.fileNames.size());

        // A fresh task config already holds scene "1". Parsing "{}" fails, and a parsed startScene
        // list adds "3" without dropping "1".
        TaskConfig tasks = TaskConfig.create();
        assertTrue(tasks.containsScene("1"));
        assertFalse(tasks.parse(new JSONObject("{}")));
        assertTrue(tasks.parse(new JSONObject("{\"taskTaskConfig\":{\"startScene\":[\"3\"]}}")));
        assertTrue(tasks.containsScene("3") && tasks.containsScene("1"));

        GameAdaptionConfig adaption = new GameAdaptionConfig();
        // parseConfig returns false here, yet the object is still served statically by getConfig.
        assertFalse(adaption.parseConfig(new JSONObject("{\"apiVersion\":5}")));
        assertEquals(5, GameAdaptionConfig.getConfig().getInt("apiVersion"));

        assertFalse(new SspChannelParser().enableChannels(new JSONArray()));
        // An empty list is rejected. A list naming samsung2 sets its flag even with an unknown
        // name beside it.
        assertTrue(new SspChannelParser().enableChannels(new JSONArray("[\"samsung2\",\"other\"]")));
        assertTrue(ChannelFlags.samsung2Enabled);

        // Label matching is case-sensitive, so only "Unity" maps to UNITY.
        assertEquals(GameEngine.UNITY, GameEngine.fromLabel("Unity"));
        assertEquals(GameEngine.UNKNOWN, GameEngine.fromLabel("unity"));
        assertEquals(Pair2.of(null, "b"), Pair2.of(null, "b"));
        assertNotEquals(Pair2.of("a", null), Pair2.of("a", "b"));
    }

    @Test
    public void iniSettingsAreReadFromTheSdkCache() throws Exception {
        File ini = new File(app.getCacheDir(), "mgpa/MGPAConfig.ini");
        // Of the ini values, "1" and "TRUE" read as true and "yes" reads as false.
        Files.write(ini.toPath(), "A=1\nB=TRUE\nC=yes\n".getBytes(StandardCharsets.UTF_8));
        ConfigManager2.getInstance().init();
        assertTrue(ConfigManager2.getInstance().getBoolean("A"));
        assertTrue(ConfigManager2.getInstance().getBoolean("B"));
        assertFalse(ConfigManager2.getInstance().getBoolean("C"));
        // keys loaded before stay
        assertTrue(ConfigManager2.getInstance().isDebugEnabled());
    }

    /** A zip whose central directory has an APK Signing Block with one pair before it. */
    private File apkWithChannel(int id, String value, String comment) throws Exception {
        // Builds a one-entry zip in memory, then inserts the block between the entry data and the
        // central directory.
        ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipBytes)) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[]{1, 2, 3});
            zip.closeEntry();
            zip.setComment(comment);
        }
        ByteBuffer zipBuf = ByteBuffer.wrap(zipBytes.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        // The end-of-central-directory record is 22 bytes plus the comment, so it starts that far
        // from the end. Offset 16 inside it holds the central directory's start.
        int eocd = zipBuf.capacity() - 22 - comment.length();
        int cdOffset = zipBuf.getInt(eocd + 16);
        byte[] v = value.getBytes(StandardCharsets.UTF_8);
        // The block is a leading size (8), one pair made of an 8-byte length, a 4-byte id and the
        // value, then the trailing size (8) and the 16-byte magic. The size fields exclude the
        // leading one, hence the +8 when allocating. For "channel-9" (9 bytes), blockSize is 45
        // and the buffer is 53.
        long blockSize = 8 + 4 + v.length + 8 + 16;
        ByteBuffer block = ByteBuffer.allocate((int) blockSize + 8).order(ByteOrder.LITTLE_ENDIAN);
        block.putLong(blockSize).putLong(4 + v.length).putInt(id).put(v).putLong(blockSize);
        block.put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        ByteBuffer apk = ByteBuffer.allocate(zipBuf.capacity() + block.capacity()).order(ByteOrder.LITTLE_ENDIAN);
        apk.put(zipBytes.toByteArray(), 0, cdOffset).put(block.array());
        apk.put(zipBytes.toByteArray(), cdOffset, zipBuf.capacity() - cdOffset);
        // The central directory moved forward by the block's length, so the offset field in the
        // end record is patched to the new start.
        apk.putInt(eocd + block.capacity() + 16, cdOffset + block.capacity());
        File file = new File(app.getCacheDir(), "game.apk");
        Files.write(file.toPath(), apk.array());
        return file;
    }

    @Test
    public void apkChannelIsReadFromTheSigningBlock() throws Exception {
        File apk = apkWithChannel(0x71777777, "channel-9", "");
        assertEquals("channel-9", ApkChannelInfoReader.readChannelInfoFromApk(apk, 0x71777777));
        // An id not in the block gives null. The second APK has a zip comment, which shifts where
        // the end record starts.
        assertNull(ApkChannelInfoReader.readChannelInfoFromApk(apk, 5));
        File commented = apkWithChannel(7, "c", "a zip comment");
        assertEquals("c", ApkChannelInfoReader.readChannelInfoFromApk(commented, 7));
    }
}
