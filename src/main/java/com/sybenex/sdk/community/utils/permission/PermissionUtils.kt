package com.sybenex.sdk.community.utils.permission

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import com.sybenex.sdk.community.internal._InternalCallbackHelper
import com.sybenex.sdk.community.utils.CLog
import androidx.core.content.ContextCompat

/**
 *  Utility class to check permissions.
 */
object PermissionUtils {
    private val TAG: String = PermissionUtils::class.java.simpleName

    fun interface OnRequestRuntimePermissionListener {
        fun onRequestRuntimePermissionResult(result: Boolean)
    }

    fun interface OnRequestScreenCapturePermissionListener {
        fun onRequestScreenCapturePermissionResult(granted: Boolean, capture: RequestScreenCaptureActivity.ResultScreenCapture)
    }

    /**
     * Getter on `targetSdkVersion` value from [ApplicationInfo]
     */
    private fun getTargetSdkVersion(context: Context): Int {
        // Stays 0 if the package lookup fails, which falls below 23 and so reports the permissions
        // as granted.
        var targetSdkVersion = 0
        try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            targetSdkVersion = info.applicationInfo?.targetSdkVersion ?: 0
        } catch (e: PackageManager.NameNotFoundException) {
            CLog.e(TAG, e.message)
        }
        return targetSdkVersion
    }

    /**
     * A null list stays null after conversion and is reported as granted.
     */
    @JvmStatic
    @JvmOverloads
    fun checkRuntimePermissions(context: Context, list: List<String>?, featureName: String? = "", listener: OnRequestRuntimePermissionListener) {
        checkRuntimePermissions(context, list?.toTypedArray(), featureName, false, listener)
    }

    /**
     * checks if the permission is a runtime permission and requests it if it is one.
     *
     *
     * If the permission has already been granted, the callback is called immediately. In normal
     * case, [android.app.Activity.requestPermissions]
     * is used to call the permission dialog. When the user click the ALLOW or DENY button, its
     * callbacks [android.app.Activity.onRequestPermissionsResult] are called.
     * and it calls the registered callback.
     *
     * @param context operation isContext
     * @param permissionList permission list to add to a permission parameter of [android.app.Activity.requestPermissions].
     * @param optionalFeatureName a feature name for the request messages.
     * @param isOptional when true, the message is differently constructed with [RequestPermissionString].
     * @param listener the callback registered when the permission is granted or not.
     */
    @JvmStatic
    @JvmOverloads
    fun checkRuntimePermissions(context: Context, permissionList: Array<String>?, optionalFeatureName: String? = "", isOptional: Boolean? = false, listener: OnRequestRuntimePermissionListener) {
        // Below target 23, permissions are granted at install time. A null or empty list has
        // nothing to ask for, so it also reports true.
        if (getTargetSdkVersion(context) < 23 || permissionList == null || permissionList.isEmpty()) {
            listener.onRequestRuntimePermissionResult(true)
            return
        }
        try {
            // The dialog is skipped only when every listed permission is already granted.
            if (permissionList.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }) {
                listener.onRequestRuntimePermissionResult(true)
                return
            }
        } catch (e: Exception) {
            // A failed check reports denial, but a NoSuchMethodError is treated as granted.
            listener.onRequestRuntimePermissionResult(false)
            return
        } catch (e: NoSuchMethodError) {
            listener.onRequestRuntimePermissionResult(true)
            return
        }

        // Registered before the activity starts, so RequestPermissionActivity can deliver its
        // Boolean result to this listener through the same callback id.
        _InternalCallbackHelper.get().registerCallback(_InternalCallbackHelper.CallbackId.REQUEST_RUNTIME_PERMISSION) { ret: Any? ->
            listener.onRequestRuntimePermissionResult(
                ret as Boolean
            )
        }
        context.startActivity(Intent(context, RequestPermissionActivity::class.java).apply {
            putExtra(RequestPermissionActivity.EXTRA_PERMISSIONS, permissionList)
            putExtra(RequestPermissionActivity.EXTRA_FEATURE_NAME, optionalFeatureName)
            putExtra(RequestPermissionActivity.EXTRA_IS_OPTIONAL_PERMISSIONS, isOptional)
            //For Context.startActivity from a non-Activity Context
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        })
    }

    /**
     * checks and requests a screencapture permission.
     *
     *
     * [android.app.Activity.startActivityForResult]
     * is used to call the permission dialog. When the user click the ALLOW or DENY button, its
     * callbacks [android.app.Activity.onActivityResult] are called.
     * and it calls the registered callback.
     *
     * @param context operation isContext
     * @param listener callback registered when response to request
     */
    @JvmStatic
    fun checkScreenCapturePermission(context: Context, listener: OnRequestScreenCapturePermissionListener) {
        // The result is the ResultScreenCapture sent by RequestScreenCaptureActivity. Access is
        // granted only when its resultCode is RESULT_OK.
        _InternalCallbackHelper.get().registerCallback(_InternalCallbackHelper.CallbackId.REQUEST_SCREEN_CAPTURE) { ret: Any? ->
            val resultScreenCapture = ret as RequestScreenCaptureActivity.ResultScreenCapture
            val resultCode = resultScreenCapture.resultCode
            listener.onRequestScreenCapturePermissionResult(
                resultCode == Activity.RESULT_OK, resultScreenCapture
            )
        }

        context.startActivity(Intent(context, RequestScreenCaptureActivity::class.java).apply {
            //For Context.startActivity from a non-Activity Context
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        })
    }

    /**
     * A list of permissions required to open a file picker in the Community feature.
     *
     * Below Android SDK 33, `Manifest.permission.READ_EXTERNAL_STORAGE` is included.
     *
     */
    @JvmStatic
    fun getCommunityFilePermissions(vararg permissions: String): List<String> {
        val requiredPermissions = ArrayList<String>()
        // TIRAMISU is API 33. Below it, reading picked images needs storage read access.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            requiredPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        // Caller permissions come after the storage one, and duplicates are not removed.
        if (permissions.isNotEmpty()) {
            requiredPermissions.addAll(permissions)
        }
        return requiredPermissions
    }

    /**
     * A list of permissions required for the audio recording in the Community feature.
     *
     * @see android.media.MediaRecorder
     */
    @JvmStatic
    fun getRecordAudioPermissions(): List<String> {
        val list: MutableList<String> = ArrayList()
        list.add(Manifest.permission.RECORD_AUDIO)
        // API 29 is Android 10. Below it, the recording also needs storage read and write access.
        if (Build.VERSION.SDK_INT < 29) {
            list.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        return list
    }

    /**
     * A list of permissions required for the screen capture feature in the Community feature.
     *
     * - Android 11 or higher
     *     - Nothing
     *
     * - Android 10
     *     - Nothing
     *
     * - Android 9 or lower
     *     - `Manifest.permission.READ_EXTERNAL_STORAGE`
     *     - `Manifest.permission.WRITE_EXTERNAL_STORAGE`
     */
    @JvmStatic
    fun getScreenCapturePermissions(): List<String> {
        val list: MutableList<String> = ArrayList()
        if (Build.VERSION.SDK_INT < 29) {
            list.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        return list
    }

    /**
     * A single required permission with an empty feature name, so RequestPermissionActivity uses
     * the non-optional dialogs.
     */
    @JvmStatic
    fun checkRuntimePermission(context: Context, permission: String, listener: OnRequestRuntimePermissionListener) {
        checkRuntimePermissions(context, arrayOf(permission), "", false, listener)
    }
}
