/*
 * Decodes a Base64 image into a downscaled PNG file, and uploads an image file, reporting failures
 * through the NcCallback as NcResultBuilder errors built from the MetaData api domain.
 * convertImageToFile reads the image bounds first, uses calculateInSampleSize to pick a reduction
 * factor aiming at about 1024 pixels a side, then decodes and writes the file. sendImage checks
 * the file with ImageFileUploadHelper before uploading it, and deletes the file once the upload
 * answers, whether it succeeded or failed.
 */
package com.sybenex.android.mop.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.util.Base64

import com.sybenex.android.mop.MetaData
import com.sybenex.android.mop.NcCallback
import com.sybenex.android.mop.NcError
import com.sybenex.android.mop.apigate.MimeTypeClient
import com.sybenex.android.mop.apigate.NcJSONObject
import com.sybenex.android.mop.internal.ImageFileUploadHelper
import com.android.volley.VolleyError

import java.io.File
import java.io.FileOutputStream

import kotlin.math.roundToInt

object ImageUtils {
    private val TAG: String = ImageUtils::class.java.simpleName

    private const val IMAGE_SIZE_MIN = 8
    private const val IMAGE_SIZE_MAX = 1024
    /**
     * Each side is divided by sizeMax and rounded to the nearest integer, and the larger factor
     * wins: a 3000x2000 image with sizeMax 1024 gives round(2.93)=3 and round(1.95)=2, so 3.
     * Rounding can leave the factor at 1 even for an oversized side, e.g. 1500/1024 rounds to 1.
     */
    @JvmStatic
    fun calculateInSampleSize(options: BitmapFactory.Options, sizeMax: Int): Int {
        //# confirm minimum size.
        if (sizeMax < IMAGE_SIZE_MIN) {
            // A bound under IMAGE_SIZE_MIN means no downscaling.
            return 1
        }

        //# get image size
        val width = options.outWidth
        val height = options.outHeight
        LogUtils.d(TAG, "image width=$width, height=$height")

        //# calculate sample size with the height and the width.
        var inSampleSize = 1

        if (height >= sizeMax || width > sizeMax) {

            //# round the ratio of each side to sizeMax.
            val heightSampleSize = (height.toFloat() / sizeMax.toFloat()).roundToInt()
            val widthSampleSize = (width.toFloat() / sizeMax.toFloat()).roundToInt()

            //# choose the largest sample size for image width and height
            inSampleSize = heightSampleSize
            if (inSampleSize < widthSampleSize) {
                inSampleSize = widthSampleSize
            }
        }

        //# return
        LogUtils.d(TAG, "calculateInSampleSize: $inSampleSize")
        return inSampleSize
    }

    fun convertImageToFile(image: String, file: File, callback: NcCallback?, meta: MetaData): Boolean {
        try {
            val decodedString = Base64.decode(image, Base64.DEFAULT)

            val options = BitmapFactory.Options()
            // This first pass only fills outWidth and outHeight, which calculateInSampleSize
            // reads; no pixels are decoded yet.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size, options)

            options.inSampleSize = calculateInSampleSize(options, IMAGE_SIZE_MAX)
            options.inJustDecodeBounds = false
            val decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size, options)

            // An existing file is replaced rather than written over in place.
            if (file.exists())
                file.delete()
            file.createNewFile()

            FileOutputStream(file).use {
                decodedByte.compress(Bitmap.CompressFormat.PNG, 100, it)
            }
            return true
        }
        catch (e: Exception) {
            // Any exception here, from Base64 decoding, bitmap decoding or file writing, falls
            // through to the error callback and a false return.
            LogUtils.e(TAG, "Exception in photoCallback: %s", e)
        }

        callback?.onCompleted(NcResultBuilder.buildError(meta.apiDomain, NcError.Error.PROFILE_IMAGE_CHECK_IMAGE_ERROR))
        return false
    }

    fun sendImage(uri: String?, imageFile: File, extensions: String, callback: NcCallback?,
                  meta: MetaData, sendSuccessListener: (String?) -> Unit) {
        val helper = ImageFileUploadHelper(imageFile, imageFile.length().toString(),
            extensions, uri)
        val result = helper.checkBeforeImageFileUpload().toInt()

        // Codes -1 to -6 map to messages; any other nonzero code still fails, but with an empty
        // message.
        if (result != 0) {
            var errMsg = ""
            if (result == -1) {
                errMsg = "error uri is null"
            } else if (result == -2
                || result == -3
                || result == -4
            ) {
                errMsg = "error file is null"
            } else if (result == -5) {
                errMsg =
                    String.format("error invalid extension %s", helper.getExtensions())
            } else if (result == -6) {
                val size = 1024L
                // Integer division rounds the size down to a multiple of 1024, e.g. 5000 becomes
                // 4096.
                errMsg = String.format("error over file size %d", helper.fileSize / size * size)
            }

            LogUtils.e(TAG, errMsg)
            callback?.onCompleted(NcResultBuilder.buildError(meta.apiDomain, NcError.Error.PROFILE_IMAGE_CHECK_IMAGE_ERROR, errMsg))
            return
        }

        helper.sendMimeTypeImageFile (object : MimeTypeClient.IResponseHandler {
            // Both handlers delete the file first, so it does not outlive the request.
            override fun onResponse(response: String?) {
                if (imageFile.exists()) {
                    imageFile.delete()
                }
                LogUtils.d(TAG, "file upload : $response")

                // A null response is replaced by an empty string before parsing; success needs a
                // non-empty fileId, and the raw response text, not the id, is what goes to
                // sendSuccessListener.
                val fileId = NcJSONObject(response ?: "").optString("fileId", "")
                if (!TextUtils.isEmpty(fileId)) {
                    sendSuccessListener(response)
                } else {
                    callback?.onCompleted(
                        NcResultBuilder.buildError(
                            meta.apiDomain,
                            NcError.Error.INVALID_RESPONSE_DATA
                        )
                    )
                }
            }
            override fun onErrorResponse(error: VolleyError?) {
                if (imageFile.exists()) {
                    imageFile.delete()
                }

                LogUtils.e(TAG, "Volley Error : ${error?.message}")
                callback?.onCompleted(NcResultBuilder.buildError(meta.apiDomain, NcError.Error.NETWORK_ERROR, error?.message))
            }

        },meta)
    }
}
