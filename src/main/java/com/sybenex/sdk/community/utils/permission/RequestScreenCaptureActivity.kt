/*
 * Opens the system screen-capture consent screen as soon as it is created and passes the user's
 * answer on. onCreate starts the MediaProjectionManager intent for a result under a fixed request
 * code. onActivityResult wraps the result code and intent in ResultScreenCapture, hands it to the
 * REQUEST_SCREEN_CAPTURE callback of _InternalCallbackHelper and finishes.
 */
package com.sybenex.sdk.community.utils.permission

import android.app.Activity
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.os.Bundle

import com.sybenex.sdk.community.internal._InternalCallbackHelper
import com.sybenex.sdk.community.utils.CLog

class RequestScreenCaptureActivity : Activity() {
    companion object {
        private val TAG = RequestScreenCaptureActivity::class.java.simpleName
        private const val REQUEST_CODE = 8899
    }

    private fun requestScreenCaptureIntent() {
        val mediaProjectionManager = getSystemService(MEDIA_PROJECTION_SERVICE) as? MediaProjectionManager
        // If the service or intent is null, nothing is started, so no callback runs and the
        // activity stays open.
        mediaProjectionManager?.createScreenCaptureIntent()?.also { startActivityForResult(it, REQUEST_CODE) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestScreenCaptureIntent()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        CLog.d(TAG, "onActivityResult($requestCode, $resultCode, $data)")
        handleActivityResult(requestCode, resultCode, data)
    }

    private fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A result with any other request code is ignored and the activity is not finished.
        if (requestCode == REQUEST_CODE) {
            _InternalCallbackHelper.get().apply {
                executeCallback(_InternalCallbackHelper.CallbackId.REQUEST_SCREEN_CAPTURE,
                    ResultScreenCapture(resultCode, data)
                )
            }
            finish()
        }
    }

    data class ResultScreenCapture(
        val resultCode: Int,
        val captureIntent: Intent?,
    )
}
