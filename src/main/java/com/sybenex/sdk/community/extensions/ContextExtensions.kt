/*
 * Context helpers that launch an image picker activity and route its result back through a
 * registered callback, apply the current language locale to resources, and read the app label.
 * startImageChooser registers its callback before starting the activity. That callback grants read
 * permission on each returned URI, forwards the result, then unregisters itself.
 */
package com.sybenex.sdk.community.extensions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri

import com.sybenex.sdk.community.internal._InternalCallbackHelper
import com.sybenex.sdk.community.utils.CLog
import com.sybenex.sdk.community.utils.LocaleUtils
import com.sybenex.sdk.community.utils.permission.RequestChooseImageActivity

private fun Context.grantUriPermission(uri: Uri) {
    // A SecurityException is only logged, so one URI that cannot be granted does not stop the
    // remaining grants.
    try {
        grantUriPermission(
            /* toPackage  = */ packageName,
            /* uri        = */ uri,
            /* modeFlags  = */ Intent.FLAG_GRANT_READ_URI_PERMISSION
        )
    } catch (e: SecurityException) {
        CLog.e("ContextExtensions", "Exception : grantUriPermission : $e")
    }
}

@JvmOverloads
internal fun Context.startImageChooser(
    allowMultiple: Boolean? = false,
    callback: (RequestChooseImageActivity.ResultChooseFile?) -> Unit
) {
    // The result arrives untyped, so anything other than ResultChooseFile reaches callback as
    // null. Permissions are granted only when resultCode is RESULT_OK.
    val chooseImageCallback = { model:Any ->
        val resultChooseFile = model as? RequestChooseImageActivity.ResultChooseFile
        if (resultChooseFile?.resultCode == Activity.RESULT_OK) {
            val fileIntent = resultChooseFile.fileIntent
            if (fileIntent != null) {
                // A multiple selection comes back in clipData, so each item is granted; otherwise
                // the single data URI is granted.
                if (fileIntent.clipData != null) {
                    for (i in 0 until fileIntent.clipData!!.itemCount) {
                        grantUriPermission(
                            uri = fileIntent.clipData!!.getItemAt(i).uri
                        )
                    }
                } else if (fileIntent?.data != null) {
                    grantUriPermission(uri = fileIntent.data!!)
                }
            }
        }

        callback(resultChooseFile)

        _InternalCallbackHelper.get()
            .unregisterCallback(_InternalCallbackHelper.CallbackId.REQUEST_CHOOSE_IMAGE)
    }

    // Registered before startActivity so the callback is already in place when the activity
    // reports back.
    _InternalCallbackHelper.get()
        .registerCallback(
            _InternalCallbackHelper.CallbackId.REQUEST_CHOOSE_IMAGE,
            chooseImageCallback
        )

    val intent = Intent(this, RequestChooseImageActivity::class.java).apply {
        putExtra("RequestChooseImageActivity.EXTRA_KEY_ALLOW_MULTIPLE", allowMultiple)
        // NEW_TASK lets this start from a non-Activity context such as the application context.
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    startActivity(intent)
}

/**
 * Applies the locale of the current language code to the resources.
 */
internal fun Context.updateConfigurationByLanguageCode() {
    val configuration = Configuration()

    configuration.setLocale(LocaleUtils.getLocaleByLanguageCode())

    // Both this context's resources and the application's resources are updated, so either one
    // resolves strings in the new locale.
    resources.updateConfiguration(
        /* configuration = */ configuration,
        /* metrics       = */ applicationContext.resources.displayMetrics
    )

    applicationContext.resources.updateConfiguration(
        /* configuration = */ configuration,
        /* metrics       = */ applicationContext.resources.displayMetrics
    )
}

/**
 * Returns an empty string if the label cannot be loaded.
 */
internal fun Context.getApplicationName() =
    try {
        applicationInfo.loadLabel(packageManager).toString()
    } catch (_: Exception) {
        ""
    }
