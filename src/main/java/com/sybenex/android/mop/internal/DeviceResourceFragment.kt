/*
 * Runs the system content picker from a fragment with no screen and turns the chosen item into a
 * result for the GET_DEVICE_RESOURCE callback. onStart picks the MIME type from the type argument.
 * onActivityResult checks the pick, then reports the URI or runs encodePhoto. report passes the
 * values on and finishes the fragment.
 */
package com.sybenex.android.mop.internal

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import com.sybenex.android.mop.BaseNcFragment
import com.sybenex.android.mop.NcError
import java.io.ByteArrayOutputStream

/**
 * Lets the player pick a photo (type 1000) or a video (type 1001) from the device. A photo is
 * scaled so its longer side is at most image_size (0 keeps it), re-encoded as image_format (png,
 * jpeg/jpg; the picked file's own bytes when absent) and returned as Base64; a video is returned
 * as its content URI. GET_DEVICE_RESOURCE gets (true, resource) or (false, errorCode, message).
 */
internal class DeviceResourceFragment : BaseNcFragment() {

    /**
     * Keeps the picker from opening again when onStart runs on return from it.
     */
    private var started = false

    override fun getLayoutResId(): Int = -1

    override fun onStart() {
        super.onStart()
        if (started) return
        started = true
        // Missing arguments read as 0, which falls into the invalid-type branch.
        val mimeType = when (arguments?.getInt(KEY_TYPE) ?: 0) {
            TYPE_PHOTO -> "image/*"
            TYPE_VIDEO -> "video/*"
            else -> return report(false, NcError.Error.INVALID_PARAMETER.errorCode, "invalid type")
        }
        try {
            @Suppress("DEPRECATION")
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType(mimeType).addCategory(Intent.CATEGORY_OPENABLE), REQUEST_PICK)
        } catch (e: Exception) {
            report(false, NcError.Error.UNKNOWN.errorCode, e.message ?: "no picker")
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_PICK) return
        val uri = data?.data
        if (resultCode != Activity.RESULT_OK || uri == null) {
            return report(false, NcError.Error.USER_CANCELED.errorCode, "user canceled")
        }
        // A video is never read; only its content URI string is reported.
        if (arguments?.getInt(KEY_TYPE) == TYPE_VIDEO) {
            return report(true, uri.toString())
        }
        try {
            report(true, Base64.encodeToString(encodePhoto(uri), Base64.NO_WRAP))
        } catch (e: Exception) {
            // Any failure while reading or decoding, a null stream included, is reported with the
            // image-check error code.
            report(false, NcError.Error.PROFILE_IMAGE_CHECK_IMAGE_ERROR.errorCode, e.message ?: "invalid image")
        }
    }

    private fun encodePhoto(uri: Uri): ByteArray {
        val bytes = requireContext().contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        val imageSize = arguments?.getInt(KEY_IMAGE_SIZE) ?: 0
        val format = arguments?.getString(KEY_IMAGE_FORMAT)?.lowercase()
        // With no size and no format, the picked bytes are returned without decoding.
        if (imageSize <= 0 && format == null) return bytes

        var bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: throw IllegalArgumentException("not an image")
        val longer = maxOf(bitmap.width, bitmap.height)
        // Scales only when image_size is smaller than the longer side. For example, 4000x3000 with
        // image_size 1000 gives 4000*1000/4000 = 1000 by 3000*1000/4000 = 750, using integer
        // division.
        if (imageSize in 1 until longer) {
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.width * imageSize / longer, bitmap.height * imageSize / longer, true)
        } else if (format == null) {
            return bytes
        }
        val out = ByteArrayOutputStream()
        // Any format other than png is encoded as JPEG at quality 100; this covers jpg, jpeg, an
        // unknown name, or a scaled image with no format given.
        bitmap.compress(if (format == "png") Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, 100, out)
        return out.toByteArray()
    }

    private fun report(vararg args: Any) {
        // executeCallback removes the callback, so a second report only finishes the fragment.
        InternalCallbackHelper.executeCallback(InternalCallbackHelper.CallbackId.GET_DEVICE_RESOURCE, *args)
        finish()
    }

    companion object {
        private const val KEY_TYPE = "type"
        private const val KEY_IMAGE_SIZE = "image_size"
        private const val KEY_IMAGE_FORMAT = "image_format"
        private const val TYPE_PHOTO = 1000
        private const val TYPE_VIDEO = 1001
        private const val REQUEST_PICK = 201
    }
}
