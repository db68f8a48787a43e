/*
 * Stores JSON log entries as text lines in a folder named ncmaplog under the app's files
 * directory, spread over files named map_<index>.log_<errorCount>. inputLog appends one entry per
 * line to the highest-index file and moves on to a new index once that file holds logMaxCount
 * lines. getSavedFileName walks the files in index order, and readLog parses one file back into
 * entries. Failures against a file are recorded by increaseFileErrorCount, which renames it, while
 * the checkDelete methods and checkPolicy decide when files are dropped by age, error count or
 * folder size. One shared instance comes from get(), and every method works on the same folder.
 */
package com.sybenex.android.mop.internal

import com.sybenex.android.mop.NcPlatformSdk
import com.sybenex.android.mop.apigate.NcJSONObject
import com.sybenex.android.mop.utils.LogUtils
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileNotFoundException
import java.io.FileReader
import java.io.FileWriter
import java.io.LineNumberReader

/**
 * The private constructor means instances come only from get() in the companion, so all callers
 * share one folder and one set of limits.
 */
internal class LogSaveHandler private constructor() {

    /**
     * Lines per file before getFile moves to a new index; with the default 100, once a file has
     * 100 lines the next entry goes to the next index.
     */
    var logMaxCount: Int = 100
    /**
     * Folder size limit in bytes, set through setLogLimitSize; 0 turns the size check in
     * checkPolicy off.
     */
    private var logLimitSize: Long = 0
    /**
     * In checkPolicy, 0 deletes the lowest-index file when over the limit and 1 refuses the write;
     * any other value lets the write go ahead.
     */
    var logOverflowPolicy = 0
    private val folder: File

    private fun countLineNumber(fileName: String?): Int {
        if (fileName.isNullOrEmpty()) return 0

        val file = this.getFileByFileName(fileName) ?: return 0
        var lineCount = 0

        try {
            val reader = LineNumberReader(FileReader(file))
            reader.use { reader ->
                reader.skip(java.lang.Long.MAX_VALUE)
                lineCount = reader.lineNumber
            }
        } catch (e: FileNotFoundException) {
            LogUtils.e(TAG, "FileNotFoundException Occurred: ${e.message}")
        } catch (e: Exception) {
            LogUtils.e(TAG, "Exception Occurred: ${e.message}")
        }

        return lineCount
    }

    private fun folderMemoryCheck(): Long {
        // Sums every file in the folder, not only names matching FILE_REGEX, and reports 0 when
        // the listing fails.
        val files = folder.listFiles() ?: return 0
        var total: Long = 0

        for (file in files) {
            total += file.length()
        }

        return total
    }

    private fun getFile(): File? {
        var lastFileNameStr = getFileNameList()
        val fileNameStr: String? =
            if (lastFileNameStr == null || lastFileNameStr.isEmpty()) {
                getNewFileName(null)
            } else {
                lastFileNameStr[lastFileNameStr.size - 1]
                    .takeIf { !it.isNullOrEmpty() }?.let { lastFileName ->
                        val lineCount = countLineNumber(lastFileName)
                        LogUtils.d(TAG, "lineCount: $lineCount, logMaxCount: $logMaxCount")
                        if (lineCount >= logMaxCount) getNewFileName(lastFileName) else lastFileName
                    }
            }
        return getFileByFileName(fileNameStr)
    }

    private fun getFileByFileName(fileName: String?): File? {
        return if (fileName.isNullOrEmpty()) null else File(folder, fileName)
    }

    // The error count is the number after ".log_" in the file name.
    private fun getFileErrorCount(fileName: String?): Int {
        if (fileName.isNullOrEmpty()) return 0
        // Adding 5 skips the length of ".log_", so map_3.log_2 yields 2; anything other than
        // digits after it makes parseInt throw.
        val sIdx = fileName.indexOf(FILE_NAME_POSTFIX) + 5
        val countStr = fileName.substring(sIdx)
        val result = Integer.parseInt(countStr)
        return result
    }

    // The file index is the number between "map_" and ".log_" in the file name.
    private fun getFileIndex(fileName: String?): Int {
        return if (fileName.isNullOrEmpty()) {
            0
        } else {
            val eIdx = fileName.indexOf(FILE_NAME_POSTFIX)
            // The digits start right after the four-character prefix and end at ".log_", so
            // map_12.log_0 gives 12.
            val countStr = fileName.substring("map_".length, eIdx)
            Integer.parseInt(countStr)
        }
    }

    private fun getFileNameList(): MutableList<String>? {
        val fileNames: Array<File>? = folder.listFiles { dir, name -> name.matches(Regex(FILE_REGEX)) }
        var fileNameList: MutableList<String>? = null
        // An empty or failed listing leaves the result null rather than an empty list.
        if (fileNames != null && fileNames.isNotEmpty()) {
            fileNameList = ArrayList()

            for (file in fileNames) {
                val fileNameStr = file.name
                fileNameList.add(fileNameStr)
            }
        }

        if (fileNameList != null && fileNameList.size > 1) {
            // Sorting by numeric index rather than by name puts map_10 after map_9, so element 0
            // is the lowest index and the last element is the file being written.
            fileNameList.sortWith(Comparator<String> { o1, o2 ->
                val fileIndex1 = getFileIndex(o1)
                val fileIndex2 = getFileIndex(o2)
                fileIndex1.compareTo(fileIndex2)
            })
        }

        return fileNameList
    }

    private fun getNewFileName(before: String?): String {
        val sb = StringBuffer()
        val fileIndex = if (!before.isNullOrEmpty()) getFileIndex(before) + 1 else 0
        // The new name takes the next index after the given name and resets the error count, so
        // "map_3.log_2" gives "map_4.log_0". With no name it is "map_0.log_0".
        var newFileName = sb.append("map_").append(fileIndex).append(".log_").append("0").toString()
        return newFileName
    }

    fun checkDeleteFileByDate(fileName: String?): Boolean {
        if (fileName.isNullOrEmpty()) {
            return false
        } else {
            val file = getFileByFileName(fileName) ?: return false
            val now = System.currentTimeMillis() - file.lastModified()
            LogUtils.d(TAG, "now: $now, mdate: 2592000000")
            // A file is due for deletion once its last modification is at least 2592000000 ms,
            // which is 30 days, in the past.
            return System.currentTimeMillis() - file.lastModified() >= 2592000000L
        }
    }

    fun checkDeleteFileByErrorCount(fileName: String?): Boolean {
        // True once the error count in the name reaches DELETE_FILE_ERROR_COUNT, as with
        // map_0.log_5.
        return if (fileName.isNullOrEmpty()) false else this.getFileErrorCount(fileName) >= DELETE_FILE_ERROR_COUNT
    }

    fun checkPolicy(newdataLen: Int): Boolean {
        LogUtils.d(TAG, ">>>>>>>>>>folder : " + this.folderMemoryCheck())
        LogUtils.d(TAG, "logLimitSize : " + logLimitSize + ", logOverflowPolicy : " + logOverflowPolicy + ", logMaxCount : " + logMaxCount)
        val lastFileNameStr = getFileNameList()
        // For a 1 MB limit of 1048576 bytes, a folder of 1048000 bytes plus 600 new bytes reaches
        // 1048600, which is over the limit, so the policy applies.
        if (logLimitSize != 0L && logLimitSize <= folderMemoryCheck() + newdataLen) {
            if (logOverflowPolicy == 0) {
                // Only the lowest-index file is removed per call; when no log files are listed the
                // safe call skips removeAt and nothing is deleted.
                deleteSavedFile(lastFileNameStr?.removeAt(0))
            } else if (logOverflowPolicy == 1) {
                return false
            }
        }

        return true
    }

    fun deleteSavedFile(fileName: String?) {
        if (fileName.isNullOrEmpty()) return
        val file = getFileByFileName(fileName) ?: return

        file.delete()
    }

    fun getSavedFileName(fileName: String?): String? {
        val fileNames = getFileNameList()
        var result: String? = null
        // Gives the file after fileName in index order, or the first file when fileName is empty
        // or not listed; null means fileName was the last one or no files exist, so feeding each
        // result back in walks every file.
        if (fileNames != null && fileNames!!.isNotEmpty()) {
            if (!fileName.isNullOrEmpty()) {
                var beforeIndex = fileNames!!.indexOf(fileName)
                LogUtils.d(TAG, "beforeIndex: $beforeIndex")
                if (beforeIndex == -1) {
                    return fileNames!![0]
                } else {
                    ++beforeIndex
                    if (fileNames!!.size > beforeIndex) {
                        result = fileNames!![beforeIndex]
                    }
                }
            } else {
                result = fileNames!![0]
            }
        }

        return result
    }

    fun increaseFileErrorCount(fileName: String?): String? {
        if (fileName.isNullOrEmpty()) return null

        val count = getFileErrorCount(fileName)
        val increaseCount = count + 1
        val sIdx = fileName.indexOf(".log_") + 5
        // Replaces only the digits after ".log_", so map_3.log_2 becomes map_3.log_3; the new name
        // is returned whether or not renameTo succeeded.
        val newFileName = fileName.substring(0, sIdx) + increaseCount
        val savedFile = File(folder, fileName)
        val renameFile = File(folder, newFileName)
        if (savedFile.renameTo(renameFile)) {
            savedFile.delete()
        }

        return renameFile.getName()
    }

    fun inputLog(log: NcJSONObject): Boolean {
        // Writes one serialized entry plus a line break per call; it does not call checkPolicy
        // itself.
        val file = this.getFile() ?: return false
        try {
            FileWriter(file, true).use { fos ->
                BufferedWriter(fos).use { writer ->
                    writer.write(log.toString())
                    writer.newLine()
                    writer.flush()
                    return true
                }
            }
        } catch (e: Exception) {
            LogUtils.d(TAG, "InputLog Exception: ${e.message}")
        }
        return false
    }

    fun readLog(fileName: String?): Array<NcJSONObject>? {
        if (fileName.isNullOrEmpty()) return null

        val file = this.getFileByFileName(fileName) ?: return null

        LogUtils.d(TAG, "readLog file: " + file.getName())
        var result: Array<NcJSONObject>? = null
        try {
            // Each line is parsed as one entry; the result is set only on reaching the end, so an
            // empty file or an exception while reading leaves it null.
            BufferedReader(FileReader(file)).use { reader ->
                val logList = ArrayList<NcJSONObject>()

                while (true) {
                    val line = reader.readLine()
                    if (line == null) {
                        if (logList.size > 0) {
                            result = logList.toTypedArray()
                        }
                        break
                    }

                    logList.add(NcJSONObject(line as String))
                }
            }
        } catch (e: Exception) {
            LogUtils.d(TAG, "ReadLog Exception: ${e.message}")
        }
        return result
    }

    // The size is given in megabytes.
    fun setLogLimitSize(size: Int) {
        // A size of 2 gives 2097152 bytes; the Long factors keep large sizes from overflowing Int.
        logLimitSize = size * 1024L * 1024L
    }

    companion object {
        private val TAG: String = LogSaveHandler::class.java.simpleName
        private const val MAP_LOG_FOLDER = "/ncmaplog"
        private const val FILE_NAME_PREFIX = "map_"
        private const val FILE_NAME_POSTFIX = ".log_"
        /**
         * Names with any number of digits after "map_" are listed, and the error count may have any
         * number of digits.
         */
        private const val FILE_REGEX = "^map_\\d+.log_\\d+$"
        private const val OVERFLOW_POLICY_BEFORE = 0
        private const val OVERFLOW_POLICY_AFTER = 1
        private const val DELETE_FILE_ERROR_COUNT = 5
        private const val DELETE_FILE_DATE = 30
        private const val DELETE_FILE_MDATE = 2592000000L
        @Volatile
        private var instance: LogSaveHandler? = null

        @JvmStatic
        fun get(): LogSaveHandler = instance ?: synchronized(this) {
            instance ?: LogSaveHandler().also {
                instance = it
            }
        }

        @JvmStatic
        fun checkInstance(): Boolean {
            // Reports whether get() has already created the instance, without creating it.
            return null != instance
        }
    }

    init {
        // mkdir makes only this one level under filesDir and leaves an existing folder untouched.
        folder = File("${NcPlatformSdk.getApplicationContext().filesDir.absolutePath}/ncmaplog")
        folder.mkdir()
        logMaxCount = 100
    }
}
