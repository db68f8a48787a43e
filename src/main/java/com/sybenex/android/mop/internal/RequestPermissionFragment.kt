/*
 * Asks the host activity for the runtime permissions named in the fragment arguments and reports
 * the outcome as an NcResult to the REQUEST_PERMISSIONS callback held by InternalCallbackHelper.
 * onStart maps the NOTIFICATIONS name to POST_NOTIFICATIONS, then either requests the permissions
 * or, when nothing is left to ask, reports success at once. onRequestPermissionsResult feeds the
 * system's answer to buildSuccess, which builds an is_granted_all flag plus one detail object per
 * permission. Every report goes through executeCallback, which then finishes the fragment;
 * onDestroy also reports USER_CANCELED.
 */
package com.sybenex.android.mop.internal

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import com.sybenex.android.mop.BaseNcFragment
import com.sybenex.android.mop.NcDomain
import com.sybenex.android.mop.NcError
import com.sybenex.android.mop.NcResult
import com.sybenex.android.mop.apigate.NcJSONObject
import com.sybenex.android.mop.utils.NcResultBuilder
import org.json.JSONArray

internal class RequestPermissionFragment : BaseNcFragment() {

    private val inputPermissions = ArrayList<String>()
    /**
     * Set when POST_NOTIFICATIONS was dropped from the request below API 33; buildSuccess then
     * appends a granted entry for it.
     */
    private var hasPostNotification = false

    override fun onStart() {
        super.onStart()
        // Cleared first so a repeated onStart does not duplicate the names read from the
        // arguments.
        inputPermissions.clear()
        val extraPermissions = arguments?.getStringArray(EXTRA_KEY_PERMISSIONS)
        if (extraPermissions != null) {
            inputPermissions.addAll(extraPermissions)
            val convertedPermissions = convertApiPermissions(inputPermissions)
            var requestPermissions: List<String> = convertedPermissions

            // Below API 33 the notification permission cannot be requested at runtime, so it is reported as granted.
            if (Build.VERSION.SDK_INT < 33 && convertedPermissions.contains(Manifest.permission.POST_NOTIFICATIONS)) {
                hasPostNotification = true
                requestPermissions = convertedPermissions.filter { it != Manifest.permission.POST_NOTIFICATIONS }
            }
            if (requestPermissions.isNotEmpty()) {
                val activity = activity
                if (activity != null) {
                    ActivityCompat.requestPermissions(activity, requestPermissions.toTypedArray(), REQUEST_PERMISSIONS)
                } else {
                    callbackInvalidParameterError()
                }
            } else {
                // Reset so buildSuccess does not append a second notification entry, since
                // convertedPermissions already holds it. With an empty argument array,
                // convertedPermissions is empty and buildSuccess returns INVALID_RESPONSE_DATA.
                hasPostNotification = false
                executeCallback(buildSuccess(convertedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED)))
            }
        } else {
            callbackInvalidParameterError()
        }
    }

    override fun getLayoutResId(): Int {
        return -1
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            // Other request codes go to the superclass.
            REQUEST_PERMISSIONS -> executeCallback(buildSuccess(permissions.toList(), grantResults))
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    private fun checkShowRequestPermissionRationale(permission: String): Boolean {
        val activity = activity
        if (activity != null) {
            // Reports "never ask again" as true when the system would not show a rationale, and
            // also when there is no activity.
            return !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Sends USER_CANCELED through the same callback whenever the fragment is destroyed.
        executeCallback(NcResultBuilder.buildError(errorDomain, NcError.Error.USER_CANCELED))
    }

    private fun callbackInvalidParameterError() {
        executeCallback(NcResultBuilder.buildError(errorDomain, NcError.Error.INVALID_PARAMETER))
    }

    private fun executeCallback(result: NcResult) {
        val callback = InternalCallbackHelper.getCallback(InternalCallbackHelper.CallbackId.REQUEST_PERMISSIONS)
        callback?.callback(result)
        // The fragment is finished after each report.
        finish()
    }

    private fun buildSuccess(permissions: List<String>, grantResults: IntArray): NcResult {
        // Each grant code is paired with the permission at the same index, so the lists must be
        // non-empty and the same length. Otherwise the result is INVALID_RESPONSE_DATA.
        if (permissions.isNotEmpty() && grantResults.isNotEmpty() && permissions.size == grantResults.size) {
            val jsAr = JSONArray()
            var isGrantedAll = true
            permissions.forEachIndexed { index, permission ->
                val isGranted = grantResults[index] == PackageManager.PERMISSION_GRANTED
                val detail = NcJSONObject().apply {
                    // The permission is reported under the caller's NOTIFICATIONS name if the
                    // caller asked for it that way.
                    put("permission", if (permission == Manifest.permission.POST_NOTIFICATIONS && inputPermissions.contains(NOTIFICATIONS)) NOTIFICATIONS else permission)
                    put("is_granted", isGranted)
                    put("is_checked_never_ask_again", if (isGranted) false else checkShowRequestPermissionRationale(permission))
                }
                jsAr.put(detail)
                if (!isGranted) {
                    isGrantedAll = false
                }
            }
            // This extra entry is always granted, so it never clears isGrantedAll.
            if (hasPostNotification) {
                val detail = NcJSONObject().apply {
                    put("permission", if (inputPermissions.contains(NOTIFICATIONS)) NOTIFICATIONS else Manifest.permission.POST_NOTIFICATIONS)
                    put("is_granted", true)
                    put("is_checked_never_ask_again", false)
                }
                jsAr.put(detail)
            }
            val json = NcJSONObject()
            json.put("is_granted_all", isGrantedAll)
            json.put("details", jsAr)
            return NcResultBuilder.buildSuccess(json)
        }
        return NcResultBuilder.buildError(errorDomain, NcError.Error.INVALID_RESPONSE_DATA)
    }

    private fun convertApiPermissions(inputPermissions: List<String>): MutableList<String> {
        val convertedList = inputPermissions.toMutableList()
        // Only the first NOTIFICATIONS entry is replaced, and its replacement goes to the end. For
        // example, ["CAMERA", "NOTIFICATIONS"] becomes ["CAMERA", POST_NOTIFICATIONS].
        if (convertedList.remove(NOTIFICATIONS)) {
            convertedList.add(Manifest.permission.POST_NOTIFICATIONS)
        }
        return convertedList
    }

    companion object {
        private const val REQUEST_PERMISSIONS = 0
        const val NOTIFICATIONS = "NOTIFICATIONS"
        const val EXTRA_KEY_PERMISSIONS = "extra_key_permissions"

        private val errorDomain = NcDomain.NcPlatformSdk_CheckRuntimePermissions.code

        @JvmStatic
        fun buildSuccessLowerApi23(): NcResult {
            // The result carries only is_granted_all and has no details array.
            return NcJSONObject().apply {
                put("is_granted_all", true)
            }.let {
                NcResultBuilder.buildSuccess(it)
            }
        }

        @JvmStatic
        fun buildSuccessAllGrantedPermission(permissions: Array<String>): NcResult {
            val jsAr = JSONArray()
            permissions.forEach { permission ->
                val data = NcJSONObject().apply {
                    put("permission", permission)
                    put("is_granted", true)
                    put("is_checked_never_ask_again", false)
                }
                jsAr.put(data)
            }
            val json = NcJSONObject().apply {
                put("is_granted_all", true)
                put("details", jsAr)
            }
            return NcResultBuilder.buildSuccess(json)
        }
    }
}
