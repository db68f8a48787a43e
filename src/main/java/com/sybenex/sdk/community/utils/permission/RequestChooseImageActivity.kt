package com.sybenex.sdk.community.utils.permission

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.sybenex.sdk.community.R
import com.sybenex.sdk.community.internal._InternalCallbackHelper
import com.sybenex.sdk.community.utils.CLog

/**
 * Activity to execute file picker to upload a file such as picture.
 */
class RequestChooseImageActivity : Activity() {
    /**
     * fileIntent may be null, e.g. when the picker is cancelled.
     */
    data class ResultChooseFile(
        var resultCode: Int,
        var fileIntent: Intent?
    )

    /**
     * whether more than one image may be chosen.
     */
    private val isMultiple: Boolean by lazy {
        /**
         * With no extras, only a single image can be chosen.
         */
        intent.extras?.getBoolean(EXTRA_KEY_ALLOW_MULTIPLE, false) ?: false
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The picker opens at once on first creation. This activity shows no UI of its own and exists only to
        // receive the result.
        if (savedInstanceState == null) {
            requestOpenDocument()
        }
    }

    /**
     * Request to open file picker with [Intent.ACTION_GET_CONTENT] to choose an image to upload.
     */
    private fun requestOpenDocument() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "image/*"
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, isMultiple)
        }
        // The chooser lets the user pick among apps that handle ACTION_GET_CONTENT for images.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.nc2_missing_image)), REQUEST_CODE)
    }

    public override fun onActivityResult(requestCode: Int, resultCode :Int, data: Intent?) {
        CLog.d(TAG, "onActivityResult($requestCode,$resultCode,$data")
        handleActivityResult(requestCode, resultCode, data)
    }

    /**
     * Executes callback to return the result of the file picker
     *
     * @param resultCode One of [Activity.RESULT_OK]
     * @param data An [Intent] object.
     */
    private fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The callback runs only for this request code, but the activity finishes in every case.
        if (requestCode == REQUEST_CODE) {
            val resultChooseFile = ResultChooseFile(resultCode, data)
            _InternalCallbackHelper.get().executeCallback(_InternalCallbackHelper.CallbackId.REQUEST_CHOOSE_IMAGE, resultChooseFile)
        }
        finish()
    }

    companion object {
        private const val TAG = "RequestChooseImageActivity"
        private const val REQUEST_CODE = 8901
        const val EXTRA_KEY_ALLOW_MULTIPLE = "RequestChooseImageActivity.EXTRA_KEY_ALLOW_MULTIPLE"
    }
}
