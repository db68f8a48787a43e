/*
 * Covers CommonTools' converters and readers under Robolectric. The converters turn a Bundle,
 * Intent extras or a Map into JSON text, and a URI query into a Bundle or JSON. The readers cover
 * a package lookup, a file read through a URI, and a walk over a document tree. Null and empty
 * inputs are checked beside real ones: the converters are expected to give "{}" or an empty
 * Bundle, the readers null or false. The tree test serves a temporary folder through
 * DirDocumentsProvider, registered under its authority, so getDatasFromUri reads real files.
 */
package com.syrotro.gcloud.msdk.pixui.core.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonToolsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bundlesIntentExtrasAndMapsBecomeJson() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("s", "x");
        bundle.putInt("i", 3);
        bundle.putBoolean("b", true);
        bundle.putString("n", null);
        JSONObject json = new JSONObject(CommonTools.bundleToJson(bundle));
        assertEquals("x", json.getString("s"));
        assertEquals(3, json.getInt("i"));
        assertTrue(json.getBoolean("b"));
        // A key holding null is left out of the JSON rather than written as null.
        assertFalse(json.has("n"));

        Intent intent = new Intent().putExtra("k", "v");
        assertEquals("{\"k\":\"v\"}", CommonTools.getIntentExtra(intent));
        assertEquals("{}", CommonTools.getIntentExtra(new Intent()));
        assertEquals("{}", CommonTools.bundleToJson(null));
        assertEquals("{\"a\":\"1\"}", CommonTools.convertMapToString(Collections.singletonMap("a", "1")));
    }

    @Test
    public void uriQueryBecomesBundleAndJson() throws Exception {
        // The query repeats a, has b with no '=', c with an empty value, and d whose value itself
        // contains '='.
        Uri uri = Uri.parse("game://open?a=1&b&c=&d=e=f&a=2");
        Bundle bundle = CommonTools.parseUriQuery2Bundle(uri);
        // The later a wins, so the value is "2", not "1".
        assertEquals("2", bundle.getString("a"));
        // A bare key and an empty value both map to the empty string.
        assertEquals("", bundle.getString("b"));
        assertEquals("", bundle.getString("c"));
        // For d, only the text between the first and second '=' is kept, giving "e".
        assertEquals("e", bundle.getString("d"));
        JSONObject json = new JSONObject(CommonTools.parseUriQuery2Json(uri));
        assertEquals("2", json.getString("a"));
        assertEquals("", json.getString("b"));
        assertEquals("e", json.getString("d"));

        // A URI with no query and a null URI both give an empty Bundle and "{}".
        assertTrue(CommonTools.parseUriQuery2Bundle(Uri.parse("game://open")).isEmpty());
        assertTrue(CommonTools.parseUriQuery2Bundle(null).isEmpty());
        assertEquals("{}", CommonTools.parseUriQuery2Json(Uri.parse("game://open")));
        assertEquals("{}", CommonTools.parseUriQuery2Json(null));
    }

    @Test
    public void isAppInstalledSeesInstalledPackagesOnly() {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        // Robolectric's package manager only knows the packages installed through its shadow.
        shadowOf(app.getPackageManager()).installPackage(other);

        assertTrue(CommonTools.isAppInstalled(app, "com.example.other"));
        assertFalse(CommonTools.isAppInstalled(app, "com.example.missing"));
        // A null context answers false rather than throwing.
        assertFalse(CommonTools.isAppInstalled(null, "com.example.other"));
    }

    @Test
    public void readParcelFileReadsAFileAndGivesNullForAMissingOne() throws Exception {
        File file = folder.newFile("data.bin");
        Files.write(file.toPath(), new byte[] {1, 2, 3});

        // Uri.fromFile gives a file: URI whose bytes come back whole; a missing file and a null
        // URI both give null.
        assertTrue(Arrays.equals(new byte[] {1, 2, 3}, CommonTools.readParcelFile(app, Uri.fromFile(file))));
        assertNull(CommonTools.readParcelFile(app, Uri.fromFile(new File(folder.getRoot(), "missing.bin"))));
        assertNull(CommonTools.readParcelFile(app, null));
    }

    @Test
    public void getDatasFromUriGivesBase64OfGuestFilesOnly() throws Exception {
        File tree = folder.newFolder("tree");
        // Of the four entries, only guest_1.dat is expected in the result; other.dat, the empty
        // guest file and the guest directory are each skipped.
        Files.write(new File(tree, "guest_1.dat").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(tree, "other.dat").toPath(), "other".getBytes(StandardCharsets.UTF_8));
        new File(tree, "guest_empty.dat").createNewFile();
        new File(tree, "guest_dir").mkdir();
        // The provider resolves document ids below this root, so the tree id "tree" is the folder
        // made above.
        DirDocumentsProvider.root = folder.getRoot();
        // Registering the provider under AUTHORITY lets the application's content resolver route
        // the tree URI to it.
        Robolectric.buildContentProvider(DirDocumentsProvider.class).create(DirDocumentsProvider.AUTHORITY);
        String treeUri = DocumentsContract.buildTreeDocumentUri(DirDocumentsProvider.AUTHORITY, "tree").toString();

        List<String> datas = CommonTools.getDatasFromUri(app, treeUri);
        // Exactly one entry, the encoded contents of guest_1.dat.
        assertEquals(Collections.singletonList("aGVsbG8=\n"), datas);
    }
}
