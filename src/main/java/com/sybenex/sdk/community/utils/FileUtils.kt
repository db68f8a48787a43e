/*
 * Reads a whole file or stream into one String, with use closing the reader; any exception is
 * logged and yields an empty string, so an empty source and a failure look the same.
 */
package com.sybenex.sdk.community.utils

import java.io.BufferedReader
import java.io.FileReader
import java.io.InputStream
import java.io.InputStreamReader

object FileUtils {
    private const val TAG = "FileUtils"
    
    fun readFile(filePath: String): String {
        return try {
            BufferedReader(FileReader(filePath)).use { it.readText() }
        } catch (e: Exception) {
            CLog.e(TAG, "Exception : filePath($filePath)", e)
            ""
        }
    }
    
    fun readIs(inputStream: InputStream): String {
        return try {
            // Closing the reader also closes the caller's stream.
            BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8)).use { it.readText() }
        } catch (e: Exception) {
            CLog.e(TAG, "Exception : ", e)
            ""
        }
    }
}
