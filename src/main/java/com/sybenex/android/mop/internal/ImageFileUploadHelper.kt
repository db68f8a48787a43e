/*
 * Checks a local image, given as a File or a Uri, against a byte limit and a comma-separated
 * extension list, then uploads it. checkBeforeImageFileUpload fills in whichever of file and
 * fileUri is missing, records filename, and sets result to OK only when every check passes.
 * sendImageFile throws unless result is OK, then posts fileUri as a multipart attachment.
 * sendMimeTypeImageFile passes file, size and the derived MIME type to MimeTypeClient without
 * looking at result.
 */
package com.sybenex.android.mop.internal

import android.net.Uri
import android.text.TextUtils
import com.sybenex.android.mop.MetaData
import com.sybenex.android.mop.NcPlatformSdk
import com.sybenex.android.mop.Utils
import com.sybenex.android.mop.apigate.MimeTypeClient
import com.sybenex.android.mop.apigate.MultiPartClient
import com.sybenex.android.mop.utils.LogUtils
import java.io.File
import java.util.LinkedHashMap
import java.util.Locale

class ImageFileUploadHelper {
    private val size: String
    private val extensions: String
    private var uploadUrl: String = ""
    private var file: File? = null
    private var filename: String? = null
    private var fileUri: Uri? = null
    private var isFileInstance = false
    /**
     * Starts as ERR_NOT_CHECK_BEFORE_FILE_UPLOAD so sendImageFile throws until a check has passed;
     * a failing check returns its code without changing this field.
     */
    private var result: Short = ERR_NOT_CHECK_BEFORE_FILE_UPLOAD

    constructor(file: File, size: String, extensions: String, uploadUrl: String?) {
        this.file = file
        this.size = size
        this.extensions = extensions
        // A null upload URL is stored as an empty string.
        this.uploadUrl = uploadUrl ?: ""
        isFileInstance = true
    }

    constructor(fileUri: Uri?, size: String, extensions: String, uploadUrl: String?) {
        this.fileUri = fileUri
        this.size = size
        this.extensions = extensions
        this.uploadUrl = uploadUrl ?: ""
        isFileInstance = false
    }

    fun getExtensions(): String {
        return extensions
    }

    /**
     * size is parsed again on every read, so a non-numeric size string throws
     * NumberFormatException here.
     */
    val fileSize: Long
        /**
         * Get file size.
         *
         * @return File size by byte.
         */
        get() = size.toLong()

    /**
     * Check if the file can be posted before sending the file.
     * If ImageFileUploadHelper(File file,) is used, fileUri is created internally
     * from the file in this method.
     *
     * @return `OK` if the file can be posted, otherwise an error code.
     */
    fun checkBeforeImageFileUpload(): Short {
        if (isFileInstance) {
            // With the File constructor, fileUri exists only after this line runs, so a multipart
            // upload needs this check first.
            fileUri = Uri.fromFile(file)
            if (fileUri == null) {
                LogUtils.w(TAG, "Uri is null")
                return ERR_URI_IS_NULL
            }
        } else {
            if (fileUri == null) {
                LogUtils.w(TAG, "Uri is null")
                return ERR_URI_IS_NULL
            }
            // With the Uri constructor, the path is resolved through the application context and a
            // new File is built from it.
            val filePath = Utils.getRealPathFromUri(NcPlatformSdk.getApplicationContext(), fileUri)
            if (TextUtils.isEmpty(filePath)) {
                LogUtils.w(TAG, "File path is null or empty")
                return ERR_FILE_PATH_IS_NULL
            }
            file = File(filePath)
        }
        if (file == null) {
            LogUtils.w(TAG, "File is null")
            return ERR_FILE_IS_NULL
        }
        if (!file!!.exists()) {
            LogUtils.w(TAG, "File is not exist")
            return ERR_FILE_NOT_EXIST
        }
        filename = file!!.name
        LogUtils.d(TAG,
                "File Info[name=" + file!!.name + ", size=" + file!!.length() + "byte, mime_type=" + Utils.getMimeType(file!!.name)
                        + ']')

        // Check if file extension is supported.
        val supportedExtensions: Array<String>
        // Entries are split on commas and not trimmed, so "png, jpg" yields " jpg", which only
        // matches names containing a space before "jpg"; an empty string gives no entries and the
        // check returns ERR_INVALID_EXTENSION.
        supportedExtensions = if (!TextUtils.isEmpty(extensions)) {
            getExtensions().split(",").toTypedArray()
        } else {
            arrayOf()
        }
        var isMatched = false
        for (extension in supportedExtensions) {
            val name = file?.name
            // The test is a case-insensitive substring match anywhere in the name, so "png"
            // matches both "Photo.PNG" and "png_notes.jpg".
            if (name != null && name.lowercase(Locale.getDefault()).contains(extension.lowercase(Locale.getDefault()))) {
                isMatched = true
                break
            }
        }
        if (!isMatched) {
            return ERR_INVALID_EXTENSION
        }

        // Check the maximum file size.
        if ((file?.length() ?: 0L) > fileSize) {
            return ERR_OVER_FILE_SIZE
        }
        result = OK
        return result
    }

    @Throws(Exception::class)
    fun sendImageFile(responseHandler: MultiPartClient.IResponseHandler) {
        if (result != OK) {
            throw Exception("Make sure to perform a check before sending the file. ($result)")
        }
        val fileParams = LinkedHashMap<String, Uri?>()
        fileParams["attachment"] = fileUri
        val params = LinkedHashMap<String, String?>()
        params["json"] = "true"
        // The same params map is appended to the URL and also sent as form fields.
        params["attachment_filename"] = filename
        MultiPartClient.executeMultiPartRequest(
                Utils.addParameterToUrl(uploadUrl, params),
                null,
                params,
                fileParams, responseHandler
        )
    }

    fun sendMimeTypeImageFile(responseHandler: MimeTypeClient.IResponseHandler, meta: MetaData?) {
        // file is null here if a Uri-based helper has not run its check, because only the check
        // builds the File.
        MimeTypeClient.executeMimeTypeRequest(uploadUrl, size, Utils.getMimeType(file?.name), file, responseHandler, meta)
    }

    companion object {
        private val TAG = ImageFileUploadHelper::class.java.simpleName

        /**
         * Possible code values to be checked before posting.
         */
        const val OK: Short = 0
        const val ERR_URI_IS_NULL: Short = -1
        const val ERR_FILE_PATH_IS_NULL: Short = -2
        const val ERR_FILE_IS_NULL: Short = -3
        const val ERR_FILE_NOT_EXIST: Short = -4
        const val ERR_INVALID_EXTENSION: Short = -5
        const val ERR_OVER_FILE_SIZE: Short = -6
        const val ERR_NOT_CHECK_BEFORE_FILE_UPLOAD: Short = -7
    }
}
