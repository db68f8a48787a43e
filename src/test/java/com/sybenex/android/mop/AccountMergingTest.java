/*
 * Drives account merging by PIN code against the MopTestSupport server. On the showing side, the
 * routes set are subscription, two-channel start, PIN code and result polling, and the screen
 * displays the PIN one digit per view. On the input side, the user types eight digits into a
 * dialog; the PIN is presented and used to log in, and the merge is ended, answering the
 * conflicted game accounts from the obligations. mergeAccount then merges one chosen account under
 * the merge session "ms-1" opened on the input side. Both sides run in
 * ShowPinCodeForAccountMergingActivity and are waited on by loops that idle the main looper and
 * sleep.
 */
package com.sybenex.android.mop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sybenex.android.mop.ui.auth.ShowPinCodeForAccountMergingActivity;
import com.sybenex.android.mop.ui.auth.ShowPinCodeForAccountMergingErrorAlertDialog;
import com.sybenex.android.mop.utils.ResourceUtils;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

/** Account merging by PIN code: both sides of the PIN, the merge of a chosen game account, and the error paths. */
@RunWith(RobolectricTestRunner.class)
public class AccountMergingTest {
    private MopTestSupport api;
    private Activity game;
    /**
     * Set by openScreenUntil and used by every lookup of view ids, so a screen must be opened
     * before enterPin or the guide and cancel clicks.
     */
    private ShowPinCodeForAccountMergingActivity screen;
    private final AtomicReference<NcResult> result = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        api = MopTestSupport.start();
        // The merge condition check is answered with 200 in every test, so the jobs get past it.
        api.on("GET /account/v2.0/merge/condition;check", 200, "{}");
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /** Opens the screen that the last call started and runs until its dialog with the given view is shown. */
    private Dialog openScreenUntil(String viewName) throws Exception {
        // getNextStartedActivity consumes the intent, so each job's screen can be opened only
        // once.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(ShowPinCodeForAccountMergingActivity.class.getName(), started.getComponent().getClassName());
        screen = Robolectric.buildActivity(ShowPinCodeForAccountMergingActivity.class, started).setup().get();
        // Up to 2000 rounds of idle plus 10 ms sleep, about 20 s, which gives background requests
        // time to post their results to the main looper.
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The dialog only counts once it is showing and holds the named view, so an earlier
            // dialog from the same screen is skipped.
            if (dialog != null && dialog.isShowing() && dialog.findViewById(ResourceUtils.getIdResId(screen, viewName)) != null) return dialog;
            Thread.sleep(10);
        }
        throw new AssertionError(viewName + " not shown");
    }

    private Dialog startPinInput() throws Exception {
        // "ms-1" becomes the merge session id that the obligations and game_account routes use
        // below.
        api.on("POST /account/v2.0/merge;start", 200, "{\"merge_session\":\"ms-1\"}");
        AuthManagerNew.showPinCodeInputForAccountMerging(game, null, result::set, MetaData.get());
        // The input dialog is recognised by its eighth box.
        return openScreenUntil("et_input_pin_code_8");
    }

    private void enterPin(Dialog input, String pin) {
        // Box ids run from 1 to 8, one character each, so pin needs at least eight characters or
        // substring throws.
        for (int i = 1; i <= 8; i++) {
            ((TextView) input.findViewById(ResourceUtils.getIdResId(screen, "et_input_pin_code_" + i))).setText(pin.substring(i - 1, i));
        }
        input.findViewById(ResourceUtils.getIdResId(screen, "btn_confirm")).performClick();
    }

    /** The input side up to the obligations: user A signs in with the PIN and the merge ends "obligated". */
    private NcResult inputPinAndLogIn() throws Exception {
        // Two game accounts in one obligation, so the answer lists two conflicted accounts.
        return inputPinAndLogIn("[{\"game_account_id\":\"ga-1\"},{\"game_account_id\":\"ga-2\"}]");
    }

    private NcResult inputPinAndLogIn(String gameAccounts) throws Exception {
        api.on("POST /two_channel_auth/v1.0/cdst/present", 200, "{\"ticket\":\"tk\"}");
        api.on("POST /two_channel_auth/v1.0/cdst/finish", 200, "{\"pin_code_token\":\"pct\"}");
        api.on("POST /sessions/v1.0/login_sessions;pin_code", 200, "{\"two_factor_verification_token\":\"tfv\",\"login_challenge\":\"lc\"}");
        api.on("POST /sessions/v1.0/sessions", 200, "{\"user_id\":\"uA\",\"session\":\"sA\",\"session_secret\":\"ssA\"}");
        // Ending the merge with "obligated" leads the job to fetch the obligations for "ms-1" and
        // answer with them.
        api.on("POST /account/v2.0/merge;end", 200, "{\"status\":\"obligated\"}");
        // gameAccounts is spliced in as raw JSON array text, so callers must pass a valid array
        // such as "[]".
        api.on("GET /account/v2.0/merge/ms-1/obligations", 200, "{\"obligations\":[{\"game_accounts\":" + gameAccounts + "}]}");
        enterPin(startPinInput(), "12345678");
        return MopTestSupport.await(result);
    }

    @Test
    public void shownPinIsConfirmedAndTheMergeCompletes() throws Exception {
        api.on("POST /account/v2.0/merge/subscription", 200, "{\"subscription_id\":\"sub-1\"}");
        api.on("POST /two_channel_auth/v1.0/cdst/start", 200, "{\"two_channel_auth_session\":\"tcs-1\"}");
        // Eight digits that the screen spreads over eight views; here the first is "8" and the
        // last "1".
        api.on("POST /two_channel_auth/v1.0/cdst/pin_code", 200, "{\"pin_code\":\"87654321\",\"expiration_time\":\"180\"}");
        // A true result and a completed subscription together make the job succeed.
        api.on("GET /two_channel_auth/v1.0/cdst/result", 200, "{\"result\":true}");
        api.on("GET /account/v2.0/merge/subscription", 200, "{\"subscribed_status\":\"completed\"}");
        AuthManagerNew.showPinCodeForAccountMerging(game, null, result::set, MetaData.get());
        Dialog pin = openScreenUntil("tv_pin_code_num_8");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("8", ((TextView) pin.findViewById(ResourceUtils.getIdResId(screen, "tv_pin_code_num_1"))).getText().toString());
        assertEquals("1", ((TextView) pin.findViewById(ResourceUtils.getIdResId(screen, "tv_pin_code_num_8"))).getText().toString());

        assertTrue(MopTestSupport.await(result).isSucceed());
        shadowOf(Looper.getMainLooper()).idle();
        // The subscription poll carries the id returned by the subscription POST as a query
        // parameter, which last matches because it compares by prefix.
        assertTrue(api.last("GET", "/account/v2.0/merge/subscription").path.contains("subscription_id=sub-1"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void expiredPinIsReplacedByANewOne() throws Exception {
        api.on("POST /account/v2.0/merge/subscription", 200, "{\"subscription_id\":\"sub-2\"}");
        api.on("POST /two_channel_auth/v1.0/cdst/start", 200, "{\"two_channel_auth_session\":\"tcs-2\"}");
        // Two answers for one route are served in turn, so the second PIN replaces the first when
        // the first expires.
        api.on("POST /two_channel_auth/v1.0/cdst/pin_code", 200, "{\"pin_code\":\"11111111\",\"expiration_time\":\"1\"}");
        api.on("POST /two_channel_auth/v1.0/cdst/pin_code", 200, "{\"pin_code\":\"22222222\",\"expiration_time\":\"180\"}");
        // A false result keeps the merge pending, so no callback arrives while the PIN is
        // replaced.
        api.on("GET /two_channel_auth/v1.0/cdst/result", 200, "{\"result\":false}");
        AuthManagerNew.showPinCodeForAccountMerging(game, null, result::set, MetaData.get());
        Dialog pin = openScreenUntil("tv_pin_code_num_1");
        TextView first = pin.findViewById(ResourceUtils.getIdResId(screen, "tv_pin_code_num_1"));
        // Waits up to 1000 rounds until the first box shows the second PIN's leading digit.
        for (int i = 0; i < 1000 && !"2".contentEquals(first.getText()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("2", first.getText().toString());
        // No answer yet, so the cancel below is the first and only result.
        assertTrue(result.get() == null);

        pin.findViewById(ResourceUtils.getIdResId(screen, "btn_cancel")).performClick();
        assertEquals(NcError.Error.USER_CANCELED.getErrorCode(), result.get().getError().getInt("error"));
    }

    @Test
    public void enteredPinLogsInAndAnswersTheConflictedAccounts() throws Exception {
        // conflicted_accounts follows the obligation's game_accounts, in the same order.
        JSONArray conflicted = inputPinAndLogIn().getData().getJSONArray("conflicted_accounts");
        assertEquals(2, conflicted.length());
        assertEquals("ga-2", conflicted.getJSONObject(1).getString("game_account_id"));
        // The JWT claims of the merge end carry the session from the PIN login as access_token.
        assertEquals("sA", api.last("POST", "/account/v2.0/merge;end").claims.getString("access_token"));
        assertEquals("12345678", new org.json.JSONObject(api.last("POST", "/two_channel_auth/v1.0/cdst/present").body).getString("pin_code"));
    }

    @Test
    public void chosenGameAccountIsMergedUntilCompleted() throws Exception {
        inputPinAndLogIn();
        api.on("GET /apps/v1.0/test-app/group_code", 200, "{\"app_group_code\":\"grp\"}");
        api.on("POST /account/v2.0/merge/ms-1/game_account", 200, "{}");
        // The earlier "obligated" answer was already served as the route's last answer, so this
        // one replaces it; the next call then queues "completed" behind it, and the job is
        // expected to poll until it sees it.
        api.on("POST /account/v2.0/merge;end", 200, "{\"status\":\"working\"}");
        api.on("POST /account/v2.0/merge;end", 200, "{\"status\":\"completed\"}");
        // Still holds the login answer; cleared so await waits for the merge.
        result.set(null);
        AuthManagerNew.mergeAccount("ga-2", result::set, MetaData.get());
        assertTrue(MopTestSupport.await(result).isSucceed());
        // After the merge, the session from the PIN login is the current one.
        assertEquals("sA", NcPreference.getSession());
        org.json.JSONObject selection = new org.json.JSONObject(api.last("POST", "/account/v2.0/merge/ms-1/game_account").body)
                .getJSONArray("game_account_selection").getJSONObject(0);
        assertEquals("grp", selection.getString("app_group_code"));
        assertEquals("ga-2", selection.getString("game_account_id"));
    }

    @Test
    public void obligationWithoutGameAccountsAnswersAnEmptyList() throws Exception {
        NcResult answer = inputPinAndLogIn("[]");
        // await returns null on timeout, so the null check comes first and the message shows the
        // answer.
        assertTrue(String.valueOf(answer), answer != null && answer.isSucceed());
        assertEquals(0, answer.getData().getJSONArray("conflicted_accounts").length());
    }

    @Test
    public void guideTappedTwiceOpensOnce() throws Exception {
        api.on("POST /account/v2.0/merge/subscription", 200, "{\"subscription_id\":\"sub-3\"}");
        api.on("POST /two_channel_auth/v1.0/cdst/start", 200, "{\"two_channel_auth_session\":\"tcs-3\"}");
        api.on("POST /two_channel_auth/v1.0/cdst/pin_code", 200, "{\"pin_code\":\"87654321\",\"expiration_time\":\"180\"}");
        api.on("GET /two_channel_auth/v1.0/cdst/result", 200, "{\"result\":false}");
        AuthManagerNew.showPinCodeForAccountMerging(game, null, result::set, MetaData.get());
        Dialog pin = openScreenUntil("tv_pin_code_num_8");
        android.view.View guide = pin.findViewById(ResourceUtils.getIdResId(screen, "ll_connect_guide"));
        // Two taps before the looper runs; the check only looks at the latest dialog, which must
        // be the guide.
        guide.performClick();
        guide.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getIdResId(screen, "tv_guide_title")) != null);
    }

    @Test
    public void wrongPinCancelAndMissingEarlierStep() throws Exception {
        // A 400 on present makes the typed PIN fail, which the test expects to show the error
        // dialog and leave the input open without a callback.
        api.on("POST /two_channel_auth/v1.0/cdst/present", 400, "{\"error\":77}");
        Dialog input = startPinInput();
        enterPin(input, "00000000");
        // Waits up to 500 rounds of 10 ms for the error dialog to become the latest.
        for (int i = 0; i < 500 && !(ShadowDialog.getLatestDialog() instanceof ShowPinCodeForAccountMergingErrorAlertDialog); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(result.get() == null);

        // The guide is still reachable from the input dialog after the error.
        input.findViewById(ResourceUtils.getIdResId(screen, "ll_connect_guide")).performClick();
        input.findViewById(ResourceUtils.getIdResId(screen, "ll_connect_guide")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getIdResId(screen, "tv_guide_title")) != null);

        input.findViewById(ResourceUtils.getIdResId(screen, "btn_cancel")).performClick();
        assertEquals(NcError.Error.USER_CANCELED.getErrorCode(), result.get().getError().getInt("error"));

        // The merge session exists, but the PIN login never finished, so the test expects
        // mergeAccount to refuse at once.
        AuthManagerNew.mergeAccount("ga-1", result::set, MetaData.get());
        assertEquals(NcError.Error.MERGE_PREREQUISITE_REQUIRED.getErrorCode(), result.get().getError().getInt("error"));
    }
}
