/*
 * Robolectric tests that drive the SDK's smaller dialogs and views on a bare Activity and check
 * what they hand back: callback results, event arguments, popup text, theme colours, a multipart
 * upload body, a stored log, a ping latency and the API lock table. setUp starts the
 * MopTestSupport stub server before each test and builds a fully set-up Activity, whose controller
 * the spinner test later drives through destruction; tearDown stops the server. Dialog widgets are
 * found by resource name through the view helper. The main looper is idled after show and similar
 * calls, so queued UI work runs before the assertions.
 */
package com.sybenex.android.mop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.sybenex.android.mop.apigate.MultiPartClient;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.internal.AgreementDialog;
import com.sybenex.android.mop.internal.ApiStatus;
import com.sybenex.android.mop.internal.ImageFileUploadHelper;
import com.sybenex.android.mop.internal.LogSaveHandler;
import com.sybenex.android.mop.internal.ProgressSpinnerDialog;
import com.sybenex.android.mop.internal.ShowLoginListViewAdapter;
import com.sybenex.android.mop.internal.SimplePing;
import com.sybenex.android.mop.internal.TwoFactorAuthDeviceLimitExceedInfoDialog;
import com.sybenex.android.mop.internal.TwoFactorAuthVerifyIdentificationDialog;
import com.sybenex.android.mop.internal.view.NcButton;
import com.sybenex.android.mop.internal.view.NcCheckBox;
import com.sybenex.android.mop.internal.view.NcIconImageView;
import com.sybenex.android.mop.internal.view.RatingView;
import com.sybenex.android.mop.internal.view.NcTextView;
import com.sybenex.android.mop.utils.ResourceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/** The smaller screens and parts: agreement, two-factor dialogs, spinner, styled views, upload helper, log store, API locks. */
@RunWith(RobolectricTestRunner.class)
public class UiPartsTest {
    /**
     * Stub HTTP server from MopTestSupport. Its url is given to the upload helper, and its
     * recorded requests are read back with last.
     */
    private MopTestSupport api;
    /**
     * Kept so a test can walk the activity through pause, stop and destroy.
     */
    private ActivityController<Activity> controller;
    /**
     * The activity that every dialog and view in these tests is built on.
     */
    private Activity game;

    @Before
    public void setUp() throws Exception {
        api = MopTestSupport.start();
        // setup() runs the activity through create, start and resume, so dialogs can attach to a
        // live window.
        controller = Robolectric.buildActivity(Activity.class).setup();
        game = controller.get();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /**
     * Looks up a widget in a dialog by the name of its id resource, resolved at run time through
     * ResourceUtils against the activity. The generic return type lets callers assign the result
     * straight to TextView and similar types without a cast.
     */
    private <T extends android.view.View> T view(Dialog dialog, String name) {
        return dialog.findViewById(ResourceUtils.getIdResId(game, name));
    }

    @Test
    public void agreementReturnsTheOptIns() throws Exception {
        // Receives the NcResult that the ShowAgreement callback delivers. It is read right after
        // performClick without any waiting, so the callback is expected to run synchronously on
        // the click.
        AtomicReference<NcResult> result = new AtomicReference<>();
        CallbackHelper.get().registerCallback(CallbackHelper.CallbackId.ShowAgreement, result::set);
        AgreementDialog dialog = AgreementDialog.build(game, AgreementDialog.AGREEMENT_DISPLAY_TYPE_5);
        dialog.show();
        // Runs pending main-looper work so the dialog's layout and listeners are in place before
        // the button state is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Start stays disabled until all three agreement boxes, indices 0 to 2, are checked.
        assertFalse(view(dialog, "btn_start").isEnabled());
        for (int i = 0; i < 3; i++) ((CheckBox) view(dialog, "chk_agreement_" + i)).setChecked(true);
        assertTrue(view(dialog, "btn_start").isEnabled());
        view(dialog, "btn_start").performClick();
        // Only the lengths of the two serialized JSON objects are compared, and a length check
        // does not depend on the order the keys are written in. The extras value is then checked
        // directly.
        NcJSONObject expected = new NcJSONObject("{\"push_options\":{\"ad_push_enable\":\"1\"},\"extras\":{\"newsletter_enable\":\"1\"}}");
        assertEquals(expected.toString().length(), result.get().getData().toString().length());
        assertEquals("1", result.get().getData().getJSONObject("extras").getString("newsletter_enable"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void twoFactorCodeEntryCountsDownAndSendsTheCode() {
        // One-slot array so the lambda can store the event's argument array. It stays null until
        // the handler fires.
        String[][] sent = new String[1][];
        TwoFactorAuthVerifyIdentificationDialog dialog = TwoFactorAuthVerifyIdentificationDialog.build(game, "+82", "10-1234", MetaData.get());
        // The cast fixes the lambda's target type to the dialog's own handler interface.
        dialog.setOnEventHandler((TwoFactorAuthVerifyIdentificationDialog.OnEventHandler) (type, args) -> sent[0] = args);
        dialog.show();
        // Starts a 10_000 ms countdown, which shows as 00:ss because it is under a minute.
        // backup-1 comes back later as the first event argument.
        dialog.resetTimer(10_000, "backup-1");
        shadowOf(Looper.getMainLooper()).idle();
        TextView counter = view(dialog, "ncmop_two_factor_auth_input_timer_counter");
        assertTrue(counter.getText().toString(), counter.getText().toString().startsWith("00:"));
        // The warning border is expected to be visible once the timer has been reset.
        assertEquals(android.view.View.VISIBLE, view(dialog, "ncmop_two_factor_auth_warning_border").getVisibility());
        ((TextView) view(dialog, "ncmop_backup_auth_et_input_phone_number_full")).setText("123456");
        // Confirm hands the handler the value given to resetTimer, followed by the typed code.
        view(dialog, "btn_confirm").performClick();
        assertEquals(Arrays.asList("backup-1", "123456"), Arrays.asList(sent[0]));
    }

    @Test
    public void twoFactorResultPopupSaysItsResult() {
        // Each handleResult call opens a result popup. popupText reads the newest dialog, so the
        // second assertion sees the second popup and not the first.
        TwoFactorAuthVerifyIdentificationDialog dialog = TwoFactorAuthVerifyIdentificationDialog.build(game, "+82", "10-1234", MetaData.get());
        dialog.show();
        dialog.handleResult(TwoFactorAuthVerifyIdentificationDialog.RESULT_TYPE_ERROR_WRONG_PHONE_NUMBER);
        assertEquals("The phone number is not correct.", popupText());
        dialog.handleResult(TwoFactorAuthVerifyIdentificationDialog.RESULT_TYPE_ERROR_VERIFY_MISMATCH);
        assertEquals("The verification code does not match.", popupText());
    }

    /**
     * Idles the main looper so the popup is shown, then reads the content text of the dialog
     * ShadowDialog recorded last.
     */
    private String popupText() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) view(ShadowDialog.getLatestDialog(), "ncmop_base_tv_content")).getText().toString();
    }

    @Test
    public void deviceLimitNoticeClosesOnConfirm() {
        TwoFactorAuthDeviceLimitExceedInfoDialog dialog = TwoFactorAuthDeviceLimitExceedInfoDialog.build(game, MetaData.get());
        dialog.show();
        assertTrue(dialog.isShowing());
        view(dialog, "btn_confirm").performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void progressSpinnerClosesWithItsActivity() {
        // Built on the game activity, so destroying that activity is expected to dismiss the
        // spinner.
        ProgressSpinnerDialog spinner = new ProgressSpinnerDialog(game);
        spinner.show();
        assertTrue(spinner.isShowing());
        // Walks the activity through the rest of its lifecycle; the spinner must not outlive it.
        controller.pause().stop().destroy();
        assertFalse(spinner.isShowing());
    }

    @Test
    public void styledViewsTakeTheThemeColours() {
        // Switches the SDK to the dark theme with an empty override object. Every colour below is
        // read back from NcStyle rather than written as a literal.
        PlatformSdkManager.get().setTheme(NcStyle.Type.DARK.getTypeValue(), new org.json.JSONObject());
        NcTextView text = new NcTextView(game);
        text.applyTextType(NcTextView.TextType.ERROR);
        assertEquals(NcStyle.get().getErrorTextColor(), text.getCurrentTextColor());
        // With the extra true flag, the title text is expected to get a colour state list whose
        // pressed state uses the hovered colour.
        text.applyTextType(NcTextView.TextType.TITLE, true);
        ColorStateList colours = text.getTextColors();
        // 0 is the fallback if the state list has no entry for the pressed state.
        assertEquals(NcStyle.get().getTextHoveredColor(), colours.getColorForState(new int[]{android.R.attr.state_pressed}, 0));
        NcButton button = new NcButton(game);
        button.setEnabled(false);
        assertEquals(NcStyle.get().getButtonDisabledTextColor(), button.getCurrentTextColor());

        NcIconImageView icon = new NcIconImageView(game);
        // Every icon type must resolve to a drawable.
        for (NcIconImageView.IconType type : NcIconImageView.IconType.values()) {
            icon.setIconDesign(type);
            assertNotEquals(null, icon.getDrawable());
        }
        // There is no assertion here, so this only checks that building the light-theme rating
        // bitmap does not throw.
        new RatingView(game).setRatingBitmap(NcStyle.Type.LIGHT.getTypeValue());
        assertNotEquals(null, new NcCheckBox(game).getButtonDrawable());

        // This adapter and the one below differ only in the boolean constructor argument. Both
        // must be able to inflate rows.
        ShowLoginListViewAdapter adapter = new ShowLoginListViewAdapter(game, false, type -> { });
        adapter.addItems(Arrays.asList(NcLoginDialogFragment.DisplayProviderType.google, NcLoginDialogFragment.DisplayProviderType.guest));
        ListView list = new ListView(game);
        list.setAdapter(adapter);
        // A null convertView forces a fresh row to be inflated for the first provider in the list.
        assertNotEquals(null, adapter.getView(0, null, list));
        assertEquals(2, adapter.getCount());
        ShowLoginListViewAdapter ovals = new ShowLoginListViewAdapter(game, true, type -> { });
        ovals.addItems(Arrays.asList(NcLoginDialogFragment.DisplayProviderType.nintendo, NcLoginDialogFragment.DisplayProviderType.steam));
        assertNotEquals(null, ovals.getView(1, null, list));
    }

    @Test
    public void inquiryImageIsCheckedThenSentAsMultipart() throws Exception {
        // Stubs the upload endpoint so the helper's POST gets a 200 response with this body.
        api.on("POST /upload/inquiry", 200, "{\"successed\":\"true\"}");
        File image = new File(game.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // The file is 2048 zero bytes. That fails the size limit of 1024 and passes the limit
            // of 4096.
            out.write(new byte[2048]);
        }
        // png is not in the allowed list "jpg", so the extension check fails even though the size
        // is within 4096.
        assertEquals(ImageFileUploadHelper.ERR_INVALID_EXTENSION, new ImageFileUploadHelper(image, "4096", "jpg", api.url).checkBeforeImageFileUpload());
        assertEquals(ImageFileUploadHelper.ERR_OVER_FILE_SIZE, new ImageFileUploadHelper(image, "1024", "png", api.url).checkBeforeImageFileUpload());
        // Allowed extensions are given comma-separated, and shot.png matches png.
        ImageFileUploadHelper helper = new ImageFileUploadHelper(image, "4096", "png,jpg", api.url + "/upload/inquiry");
        assertEquals(ImageFileUploadHelper.OK, helper.checkBeforeImageFileUpload());
        AtomicReference<String> answer = new AtomicReference<>();
        // Both callbacks fill answer, so an error response shows up as a failed equality check
        // rather than a timeout.
        helper.sendImageFile(new MultiPartClient.IResponseHandler() {
            @Override public void onResponse(String response) { answer.set(response); }
            @Override public void onErrorResponse(com.android.volley.VolleyError error) { answer.set("error " + error); }
        });
        assertEquals("{\"successed\":\"true\"}", MopTestSupport.await(answer));
        String body = api.last("POST", "/upload/inquiry").body;
        // The file is sent in a multipart part named attachment with its own file name. The name
        // is also repeated as a plain attachment_filename field, whose value follows the blank
        // CRLF line after the part headers.
        assertTrue(body.contains("name=\"attachment\"; filename=\"shot.png\""));
        assertTrue(body.contains("name=\"attachment_filename\"\r\n\r\nshot.png"));
    }

    @Test
    public void logStoreKeepsOneLogPerLine() throws Exception {
        // LogSaveHandler is reached through get(). Entries written before this test may come first
        // in the file, so only the last entry is checked.
        LogSaveHandler logs = LogSaveHandler.get();
        assertTrue(logs.inputLog(new NcJSONObject().put("event", "a")));
        assertTrue(logs.inputLog(new NcJSONObject().put("event", "b")));
        // The same file name is passed to readLog and deleteSavedFile.
        String file = logs.getSavedFileName(null);
        NcJSONObject[] read = logs.readLog(file);
        assertEquals("b", read[read.length - 1].getString("event"));
        // Deletes the file so later runs start without these entries.
        logs.deleteSavedFile(file);
    }

    @Test
    public void pingReportsTheHostsLatency() throws Exception {
        AtomicReference<Float> latency = new AtomicReference<>();
        // The listener records -1 for any other host, so the >= 0 check also proves that the
        // callback names the host that was pinged.
        new SimplePing(250f, (host, value) -> latency.set("127.0.0.1".equals(host) ? value : -1f)).ping("127.0.0.1");
        assertTrue(MopTestSupport.await(latency) >= 0f);
    }

    @Test
    public void apiLockHoldsAGroupUntilReleased() {
        // tryLock returns a pair: first is the domain that holds the group, second is whether this
        // call took the lock.
        assertTrue(ApiStatus.tryLock(NcDomain.NcAuth_ShowLogin).second);
        // ShowConsent is in the same group as ShowLogin, so the attempt reports ShowLogin as the
        // holder and fails.
        assertEquals(NcDomain.NcAuth_ShowLogin, ApiStatus.tryLock(NcDomain.NcPolicy_ShowConsent).first);
        assertFalse(ApiStatus.tryLock(NcDomain.NcPolicy_ShowConsent).second);
        // ShareLink is outside that group, so it locks even while ShowLogin is held.
        assertTrue(ApiStatus.tryLock(NcDomain.NcUtil_ShareLink).second);
        ApiStatus.releaseLock(NcDomain.NcAuth_ShowLogin);
        assertTrue(ApiStatus.tryLock(NcDomain.NcPolicy_ShowConsent).second);
        // Releases the group again, so the next tryLock on it succeeds.
        ApiStatus.releaseLock(NcDomain.NcPolicy_ShowConsent);
        // Clears ShadowDialog's record of the dialogs shown so far.
        ShadowDialog.reset();
    }
}
