/*
 * Drives the permission, screen-capture and image-chooser helpers through the proxy activities
 * they start. Robolectric catches each started intent, and the test builds the activity from it.
 * Each helper call writes its answer into a local variable. The test then plays the system's reply
 * by calling onRequestPermissionsResult or receiveResult on the built activity. Finally it checks
 * the recorded answer, whether the activity is finishing, and any dialog or follow-up intent.
 * Dialog buttons are clicked before the main looper is idled, so the work they post runs before
 * the assertions.
 */
package com.sybenex.sdk.community.utils.permission

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import com.sybenex.sdk.community.extensions.startImageChooser
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class RequestActivitiesTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Pops the next intent the application started and asserts that it names activity T. It then
     * creates T from that intent so its extras reach onCreate; if nothing was started, reading the
     * component fails.
     */
    private inline fun <reified T : Activity> startedActivity(): T {
        val started = shadowOf(app).nextStartedActivity
        assertEquals(T::class.java.name, started.component!!.className)
        return Robolectric.buildActivity(T::class.java, started).create().get()
    }

    /**
     * Asks for RECORD_AUDIO under the feature name "voice chat" and returns the proxy activity
     * plus a reader for the callback's answer. The reader gives null until the callback runs,
     * which tells "not answered" apart from false.
     */
    private fun requestMicrophone(): Pair<RequestPermissionActivity, () -> Boolean?> {
        var granted: Boolean? = null
        PermissionUtils.checkRuntimePermissions(app, listOf(Manifest.permission.RECORD_AUDIO), "voice chat") { granted = it }
        return startedActivity<RequestPermissionActivity>() to { granted }
    }

    @Test
    fun runtimePermission_isAskedThroughRequestPermissionActivity() {
        val (activity, granted) = requestMicrophone()
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions)

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))

        assertEquals(true, granted())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun interruptedPermissionRequest_isNotAGrant() {
        val (activity, granted) = requestMicrophone()
        val request = shadowOf(activity).lastRequestedPermission

        // Empty result arrays are what Android delivers when a request is cancelled; the callback
        // still answers, with false.
        activity.onRequestPermissionsResult(request.requestCode, arrayOf(), intArrayOf())

        assertEquals(false, granted())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun runtimePermission_alreadyGranted_answersWithoutTheActivity() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        var granted: Boolean? = null
        PermissionUtils.checkRuntimePermission(app, Manifest.permission.RECORD_AUDIO) { granted = it }
        assertEquals(true, granted)
        // No activity was queued, so the answer came straight from the check on an already granted
        // permission.
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun deniedPermission_withoutRationale_leadsToTheSettingsPage() {
        val (activity, granted) = requestMicrophone()
        val request = shadowOf(activity).lastRequestedPermission

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        // With no rationale to show, the denial opens a dialog that points to Settings and names
        // the permission by its label, Microphone.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("The following permissions are denied: Microphone. Allow them in Settings to use this feature.",
            shadowOf(dialog).message.toString())
        // Clicking the positive button and idling starts the application-details settings screen,
        // and the caller still hears false.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        assertEquals(false, granted())
    }

    @Test
    fun deniedPermission_withRationale_asksAgainWithTheFeatureName() {
        val (activity, granted) = requestMicrophone()
        val request = shadowOf(activity).lastRequestedPermission
        // Turning the rationale on switches the denial to the dialog that names the feature passed
        // in requestMicrophone.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true)

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("To use voice chat, allow the following permissions: Microphone", shadowOf(dialog).message.toString())
        // The negative button declines, so the callback answers false.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(false, granted())
    }

    @Test
    fun screenCapture_consentComesBackThroughRequestScreenCaptureActivity() {
        var result: Pair<Boolean, RequestScreenCaptureActivity.ResultScreenCapture>? = null
        PermissionUtils.checkScreenCapturePermission(app) { granted, capture -> result = granted to capture }
        val activity = startedActivity<RequestScreenCaptureActivity>()
        // The consent request the proxy started for a result; its intent routes the reply back to
        // the same activity.
        val consent = shadowOf(activity).nextStartedActivityForResult
        val data = Intent("capture-token")

        // RESULT_OK with the data intent passes that same intent object to the callback as
        // captureIntent, and the activity finishes.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, data)

        assertEquals(true, result!!.first)
        assertSame(data, result!!.second.captureIntent)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun imageChooser_returnsThePickedImagesThroughRequestChooseImageActivity() {
        var chosen: RequestChooseImageActivity.ResultChooseFile? = null
        // true asks for multiple selection, which shows up below as EXTRA_ALLOW_MULTIPLE on the
        // wrapped pick intent.
        app.startImageChooser(true) { chosen = it }
        val activity = startedActivity<RequestChooseImageActivity>()
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Choose an image", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        @Suppress("DEPRECATION")
        val pick = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/*", pick.type)
        assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
        val data = Intent().setData(Uri.parse("content://media/images/1"))

        // The picked image's intent comes back unchanged as fileIntent, together with the result
        // code.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, data)

        assertEquals(Activity.RESULT_OK, chosen!!.resultCode)
        assertSame(data, chosen!!.fileIntent)
    }
}
