/*
 * Calls NcUtil's device helpers the way a game would, from a plain Robolectric Activity, and
 * checks the started intents, the NcResult each callback gets and any data written. Helpers that
 * need a permission, a chooser or a picker start NcActivity. openedHost pops that intent and
 * builds the activity, and the test then feeds it a permission answer or an activity result
 * through its shadow. Test content providers registered under the contacts and media authorities
 * supply the rows. A shadow replaces the media store's image insert, so the stored bytes can be
 * compared with the input.
 */
package com.sybenex.android.mop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.util.Base64;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

/** NcUtil's jobs, called as the game calls them. */
@RunWith(RobolectricTestRunner.class)
public class NcUtilTest {
    /**
     * Base64 of a PNG image. The share test compares it with the bytes written to the media store
     * entry.
     */
    private static final String ONE_PIXEL_PNG =
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
    private Activity game;
    private final AtomicReference<NcResult> result = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        // Started only for the setup that start performs, then stopped straight away.
        MopTestSupport.start().stop();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Three contacts, each with a structured name and a mobile number. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Answers by path prefix. Each MatrixCursor is built on the caller's projection, and
         * addRow throws if a row's width differs. So the rows assume NcUtil asks for two columns
         * of contacts, one column of phones and six columns for anything else.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String path = uri.getPath();
            if (path.startsWith("/contacts")) {
                MatrixCursor cursor = new MatrixCursor(projection);
                // Ids 1 to 3 with names, so total_count is 3 whichever page is asked for.
                for (int i = 1; i <= 3; i++) cursor.addRow(new Object[]{String.valueOf(i), "Name " + i});
                return cursor;
            }
            if (path.startsWith("/data/phones")) {
                MatrixCursor cursor = new MatrixCursor(projection);
                // With selection argument "3" this yields "+82 10-0003", which the contacts test
                // expects back as "+82100003", with spaces and hyphens gone.
                cursor.addRow(new Object[]{"+82 10-000" + args[0]});
                return cursor;
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            // Structured-name row built from the first two selection arguments, so for id 3 the
            // given name is Given3.
            cursor.addRow(new Object[]{args[0], args[1], "Name " + args[0], "Given" + args[0], "", "Family"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The media store: an inserted image gets id 1. */
    public static class Media extends Contacts {
        /**
         * Appends 1 to the insert uri; that is the entry whose output stream the share test
         * registers.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return Uri.withAppendedPath(uri, "1"); }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 1; }
    }

    /** The NcActivity that the last call opened, with its fragment running. */
    private NcActivity openedHost() {
        // Pops the next started intent, so each call consumes one launch. That launch must be
        // NcActivity.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(NcActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(NcActivity.class, started).setup().get();
    }

    @Test
    public void emulatorCheckIsAlwaysFalse() {
        assertFalse(NcUtil.checkAndroidEmulator());
    }

    @Test
    public void modelNameTimeZoneAndIds() {
        // Asia/Seoul has a fixed offset, so the expected string is +09:00 whatever the date.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
        assertEquals("mop_android", NcUtil.getDeviceModelName());
        assertEquals("+09:00", NcUtil.getTimeZoneOffset(null));
        String id = NcUtil.getUniqueId(null);
        // A 36-character id, and the same id again on a second call.
        assertEquals(36, id.length());
        assertEquals(id, NcUtil.getUniqueId(null));
    }

    @Test
    public void advertisingIdWithoutPlayServicesIsEmpty() throws Exception {
        NcUtil.getAdvertisingId(game, result::set);
        // Even without Play Services the lookup answers, with an empty adid.
        assertEquals("", MopTestSupport.await(result).getData().getString("adid"));
    }

    @Test
    public void contactsArePagedAfterThePermission() throws Exception {
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        // Page 1 of size 2 without READ_CONTACTS opens NcActivity to ask. The denial is answered
        // inside onRequestPermissionsResult, so result.get() is read without waiting.
        NcUtil.getDeviceContacts(game, 1, 2, result::set);
        NcActivity host = openedHost();
        host.onRequestPermissionsResult(shadowOf(host).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(NcError.Error.CONTACT_NOT_AVAILABLE.getErrorCode(), result.get().getError().getInt("error"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Cleared so that the denial above cannot be read as this call's answer.
        result.set(null);
        // Now granted: page 2 of size 2 over three contacts holds only contact 3.
        NcUtil.getDeviceContacts(game, 2, 2, result::set);
        JSONObject data = MopTestSupport.await(result).getData();
        assertEquals(3, data.getInt("total_count"));
        assertEquals(1, data.getJSONArray("contacts").length());
        JSONObject third = data.getJSONArray("contacts").getJSONObject(0);
        assertEquals("Given3", third.getString("given_name"));
        assertEquals("+82100003", third.getString("phone_number"));
    }

    @Test
    public void appSettingsOpenAfterSuccess() {
        // Answered before the call returns, with success; the started intent opens this package's
        // details screen.
        NcUtil.openAppSettings(game, "app", result::set);
        assertTrue(result.get().isSucceed());
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + game.getPackageName(), intent.getDataString());
    }

    @Test
    public void shareLinkOpensTheChooserAndAnswersOnReturn() {
        NcUtil.shareLink(game, "Join me", "game.example/invite", result::set);
        NcActivity host = openedHost();
        ShadowActivity.IntentForResult chooser = shadowOf(host).getNextStartedActivityForResult();
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join me\nhttp://game.example/invite", send.getStringExtra(Intent.EXTRA_TEXT));
        // Cancelling the chooser still answers success, and the host finishes.
        shadowOf(host).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertTrue(result.get().isSucceed());
        assertTrue(host.isFinishing());
    }

    /**
     * The media store's image insert without decoding the image (SDK 35's file decoder needs Robolectric's native graphics, which
     * not every machine has): the file's bytes go to the inserted entry.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowImageInsert {
        /**
         * Same signature as the platform method it replaces. An IOException while copying is
         * rethrown as FileNotFoundException because that is the only checked exception the
         * signature declares.
         */
        @Implementation
        protected static String insertImage(ContentResolver resolver, String imagePath, String name, String description)
                throws java.io.FileNotFoundException {
            // Goes through the Media provider's insert, which returns the uri ending in 1, so the
            // bytes land in the stream that the test registered.
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            try (java.io.OutputStream out = resolver.openOutputStream(uri)) {
                out.write(java.nio.file.Files.readAllBytes(new java.io.File(imagePath).toPath()));
            } catch (java.io.IOException e) {
                throw new java.io.FileNotFoundException(e.getMessage());
            }
            return uri.toString();
        }
    }

    @Test
    @Config(shadows = ShadowImageInsert.class)
    public void shareImageSendsTheStoredImage() {
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        // Whatever is written to entry 1 is collected in stored.
        shadowOf(game.getContentResolver()).registerOutputStream(
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), stored);
        NcUtil.shareImage(game, ONE_PIXEL_PNG, result::set);
        NcActivity host = openedHost();
        ShadowActivity.IntentForResult chooser = shadowOf(host).getNextStartedActivityForResult();
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://media/"));
        shadowOf(host).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertTrue(result.get().isSucceed());
        // The stored bytes, encoded again, must equal the input exactly, so the image reaches the
        // store unchanged.
        assertEquals(Base64.encodeToString(stored.toByteArray(), Base64.NO_WRAP), ONE_PIXEL_PNG);
    }

    @Test
    public void deviceResourceReturnsThePickedPhoto() throws Exception {
        byte[] photo = {1, 2, 3, 4};
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(photo));
        NcUtil.getDeviceResource(game, 0, new HashMap<>(), result::set);
        NcActivity host = openedHost();
        ShadowActivity.IntentForResult picker = shadowOf(host).getNextStartedActivityForResult();
        assertEquals("image/*", picker.intent.getType());
        shadowOf(host).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        JSONObject data = result.get().getData();
        assertEquals(0, data.getInt("type"));
        assertEquals(Base64.encodeToString(photo, Base64.NO_WRAP), data.getString("resource"));
    }

    @Test
    public void deviceResourceTakesAnImageSizeParsedAsDecimal() {
        HashMap<String, Object> options = new HashMap<>();
        // A Double: NcUtil must put it into the fragment's bundle as the int 512.
        options.put("image_size", 512.0);
        NcUtil.getDeviceResource(game, 0, options, result::set);
        // Only the launch is checked. No picker result is fed back, so the callback is never
        // answered here.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(512, started.getBundleExtra("extra_fragment_data").getInt("image_size"));
    }
}
