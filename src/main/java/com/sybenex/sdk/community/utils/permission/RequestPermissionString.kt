/*
 * Maps permission strings to display titles and builds the texts of a permission request dialog.
 * getRetryMessage and getLastMessage each load a format string and fill it through getNames, which
 * joins one title per requested permission, each found by getName through find. The cancel and
 * confirm labels come straight from string resources.
 */
package com.sybenex.sdk.community.utils.permission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.annotation.StringRes

import com.sybenex.sdk.community.R
import com.sybenex.sdk.community.utils.CLog

/**
 * Each constant pairs a permission string with a title resource. The three storage entries share
 * one title, and getNames does not merge equal titles, so asking for read and write storage shows
 * that title twice.
 */
internal enum class RequestPermissionString(private val permission: String, @StringRes private val nameResId: Int) {
    RECORD_AUDIO(Manifest.permission.RECORD_AUDIO, R.string.nc2_permission_title_record_audio),
    READ_EXTERNAL_STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE, R.string.nc2_permission_title_storage),
    WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.nc2_permission_title_storage),
    READ_MEDIA_IMAGES(Manifest.permission.READ_MEDIA_IMAGES, R.string.nc2_permission_title_storage),
    CAMERA(Manifest.permission.CAMERA, R.string.nc2_permission_title_camera),
    BLUETOOTH_CONNECT("android.permission.BLUETOOTH_CONNECT", R.string.nc2_notification_bluetooth_connect_title);

    companion object {
        // Uses the SDK's own title if one is defined, else the label the system gives the permission
        private fun getName(ctx: Context, permission: String): String {
            var result = ""
            try {
                val enumValOf = find(permission)
                // When find returns null the id falls back to 0, so the resource lookup is
                // skipped.
                if ((enumValOf?.nameResId ?: 0) > 0)
                    result = ctx.getString(enumValOf?.nameResId ?: 0)
                if (result.isEmpty()) {
                    val pm: PackageManager = ctx.applicationContext.packageManager
                    // An unknown permission makes getPermissionInfo throw. The catch below then
                    // leaves the result empty, and that permission becomes an empty entry in the
                    // joined list.
                    val pi = pm.getPermissionInfo(permission, PackageManager.GET_META_DATA)
                    result = pi.loadLabel(pm).toString()
                }
            } catch (e: Exception) {
                // Any failure is only logged, and whatever title was found so far is returned.
                CLog.e(Companion::class.java.simpleName, "Exception : $e")
            }
            return result
        }

        /**
         * Scans the constants in declaration order and returns the first one with an equal
         * permission string, or null if none matches.
         */
        private fun find(permission: String): RequestPermissionString? {
            for (e in values()) {
                if (e.permission == permission) return e
            }
            return null
        }

        fun getCancelLabel(context: Context): String {
            return context.getString(R.string.nc2_permission_alert_no_use)
        }

        fun getConfirmLabel(context: Context): String {
            return context.getString(R.string.nc2_confirm)
        }

        /**
         * The format gets the feature name first and the joined titles second. A null or empty
         * featureName is replaced by the default feature name.
         */
        fun getRetryMessage(context: Context, featureName: String?, permissions: Array<out String>): String {
            var message = context.getString(R.string.nc2_permission_alert_retry_common_msg)
            var fName = featureName.orEmpty()
            if (fName.isEmpty()) fName = context.getString(R.string.nc2_permission_feature_name_default)
            return String.format(message, fName, getNames(context, permissions))
        }

        fun getLastMessage(context: Context, permissions: Array<out String>): String {
            val message = context.getString(R.string.nc2_permission_alert_last_common_msg)
            return String.format(message, getNames(context, permissions))
        }

        /**
         * For example, [CAMERA, RECORD_AUDIO] becomes "camera title, record audio title", and an
         * empty array gives an empty string.
         */
        private fun getNames(ctx: Context, permissions: Array<out String>): String {
            return permissions.joinToString(", ") { getName(ctx, it) }
        }
    }
}
