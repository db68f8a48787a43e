package com.sybenex.sdk.community.utils.permission

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.core.app.ActivityCompat
import com.sybenex.sdk.community.internal._InternalCallbackHelper

/**
 * An activity to request runtime permissions.
 * Android 6.0 introduces runtime permissions. This activity manages the permissions.
 */
class RequestPermissionActivity : Activity() {
    companion object {

        const val EXTRA_PERMISSIONS = "extra_permissions"
        const val EXTRA_FEATURE_NAME = "extra_feature_name"
        const val EXTRA_IS_OPTIONAL_PERMISSIONS = "extra_is_optional_permissions"
        private const val REQUEST_PERMISSIONS = 2938
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no permissions extra there is nothing to ask for, so the result is true.
        val permissions: Array<String>? = intent?.getStringArrayExtra(EXTRA_PERMISSIONS)
        if (permissions != null) {
            val filtered = filterOptionalPermissions(permissions)
            // In the optional case every permission may be filtered out, and then the result is
            // false without asking again.
            if (filtered.isNotEmpty()) {
                ActivityCompat.requestPermissions(this, filtered, REQUEST_PERMISSIONS)
            } else {
                callbackResultAndFinish(false)
            }
        } else {
            callbackResultAndFinish(true)
        }
    }

    /**
     * remove the permissions that the activity already requested.
     *
     * When the permission request is an optional permission, the permissions with user's reject
     * should be ignored.
     *
     * @param permissions The original permission request array.
     * @return The modified permission request array.
     */
    private fun filterOptionalPermissions(permissions: Array<String>): Array<String> {
        // Required permissions are always requested as given.
        if (!intent.getBooleanExtra(EXTRA_IS_OPTIONAL_PERMISSIONS, false)) {
            return permissions
        }

        val filtered = ArrayList<String>()
        permissions.forEach {
            // Keeps only permissions whose rationale is not due, dropping the ones the user has
            // already refused once.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, it)) {
                filtered.add(it)
            }
        }
        return filtered.toTypedArray()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        // Only REQUEST_PERMISSIONS results are handled here.
        when (requestCode) {
            REQUEST_PERMISSIONS ->  {
                checkPermissionAndAlert(permissions, grantResults)
            }
        }
    }

    /**
     * Checks the result of the permission request and alert the system dialog if the permission
     * has been denied.
     *
     * When denied, the request might be retried or show a setting app page with the dialog.
     * Because a request under the output from [ActivityCompat.shouldShowRequestPermissionRationale]
     * is not allowed, it is necessary to show the dialog to guide for the setting page if the request
     * will be retried.
     *
     * For [onRequestPermissionsResult] callback has user's permission grant result.
     *
     * @param permissions list of permission requests.
     * @param grantResults list of permission grant results.
     */
    private fun checkPermissionAndAlert(permissions: Array<out String>, grantResults: IntArray) {
        val failedPermissions = ArrayList<String>()
        // grantResults matches permissions index by index. If both are empty, as with an
        // interrupted request, nothing was granted and the result is false.
        if (grantResults.isEmpty()) {
            callbackResultAndFinish(false)
            return
        }
        for (i in permissions.indices) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                failedPermissions.add(permissions[i])
            }
        }
        if (failedPermissions.isEmpty()) {
            callbackResultAndFinish(true)
            return
        }

        // Check whether to show runtime permissions in the application details setting page
        val shouldShowRationale = failedPermissions.any {
            ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                it
            )
        }

        val stringResArray = failedPermissions.toTypedArray()
        val optionalFeatureName = intent?.getStringExtra(EXTRA_FEATURE_NAME)
        val isOptional = intent?.getBooleanExtra(EXTRA_IS_OPTIONAL_PERMISSIONS, false) ?: false
        // Optional permissions are never re-requested. The retry dialog's only button reports
        // false, and without a rationale the result is false straight away.
        if (isOptional) {
            if (shouldShowRationale) {
                val permissionStringResArray = failedPermissions.toTypedArray()
                showPermissionRationaleDialog(
                    stringResArray = permissionStringResArray,
                    message = RequestPermissionString.getRetryMessage(
                        applicationContext,
                        optionalFeatureName,
                        permissions
                    )
                ) { _, _ ->
                    // The request has been denied.
                    callbackResultAndFinish(false)
                }
            } else {
                // The request has been denied.
                callbackResultAndFinish(false)
            }
        } else {
            // For required permissions, the dialog's confirm button re-requests through the
            // default listener, and its cancel button reports false.
            if (shouldShowRationale) {
                //show runtime permission request for a denied permission.
                showPermissionRationaleDialog(
                    stringResArray = stringResArray,
                    message = RequestPermissionString.getRetryMessage(
                        applicationContext,
                        optionalFeatureName,
                        permissions
                    ),
                    cancelString = RequestPermissionString.getCancelLabel(applicationContext)
                )
            } else {
                //show the settings app for runtime permission
                showPermissionRationaleDialog(
                    stringResArray = stringResArray,
                    message = RequestPermissionString.getLastMessage(
                        applicationContext,
                        permissions
                    ),
                    cancelString = RequestPermissionString.getCancelLabel(applicationContext)
                ) { _, _ ->
                    val intent = Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + this.packageName)
                    )
                    // False is reported right after opening settings, not after the user comes
                    // back, so a grant made there is not part of this result.
                    startActivity(intent)
                    callbackResultAndFinish(false)
                }
            }
        }
    }

    /**
     * Create a dialog to request a system permission dialog or to notify an error.
     *
     * @param stringResArray list of string resources to declare Android system permissions.
     * @param cancelString string to show on a cancel button.
     * @param message message shown on the top side of the dialog.
     * @param listener button listener to request a system permission.
     */
    private fun showPermissionRationaleDialog(
        stringResArray: Array<String>,
        message: String = "",
        cancelString: String? = null,
        listener: DialogInterface.OnClickListener = DialogInterface.OnClickListener { _, _ ->
            ActivityCompat.requestPermissions(this, stringResArray, REQUEST_PERMISSIONS)
        }
    ) {
        val positiveString = RequestPermissionString.getConfirmLabel(applicationContext)
        val builder = AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert)
            .apply {
                // A cancel button appears only when a non-empty label is given, which the optional
                // branch never does.
                if (!cancelString.isNullOrEmpty()) {
                    setNegativeButton(cancelString) { _, _ ->
                        callbackResultAndFinish(false)
                    }
                }
                setMessage(message)
                setPositiveButton(positiveString, listener)
                // Back press and outside touches cannot dismiss the dialog, so it closes only
                // through a button that reports a result or requests again.
                setCancelable(false)
            }
        builder.show()
    }

    /**
     * Every outcome goes through here to the REQUEST_RUNTIME_PERMISSION callback registered by
     * PermissionUtils, and the activity then closes.
     */
    private fun callbackResultAndFinish(result: Boolean) {
        _InternalCallbackHelper.get().executeCallback(_InternalCallbackHelper.CallbackId.REQUEST_RUNTIME_PERMISSION, result)
        finish()
    }
}
