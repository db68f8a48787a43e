package com.sybenex.sdk.community.recoder

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import com.sybenex.sdk.community.utils.CLog

/**
 * Records the microphone to an AAC (MPEG-4) file, one recording at a time.
 */
object VoiceRecordManager {
    private const val TAG = "VoiceRecordManager"

    private var recorder: MediaRecorder? = null
    private var filePath: String? = null
    private var callback: CVoiceRecorder.Callback? = null

    fun isRecording(): Boolean = recorder != null

    /**
     * A recording already running is stopped first and reported.
     */
    fun start(context: Context, filePath: String, callback: CVoiceRecorder.Callback) {
        if (isRecording()) stop()
        val mediaRecorder = if (Build.VERSION.SDK_INT >= 31) MediaRecorder(context) else @Suppress("DEPRECATION") MediaRecorder()
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            mediaRecorder.setOutputFile(filePath)
            mediaRecorder.setOnErrorListener { _, what, extra ->
                release()
                callback.onError(what, "MediaRecorder error. (extra=$extra)")
            }
            mediaRecorder.prepare()
            mediaRecorder.start()
        } catch (e: Exception) {
            CLog.e(TAG, "start failed. : ", e)
            mediaRecorder.release()
            callback.onError(MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, e.toString())
            return
        }
        recorder = mediaRecorder
        this.filePath = filePath
        this.callback = callback
        callback.onStarted()
    }

    /**
     * Ends the recording and reports its file; without a recording it does nothing.
     */
    fun stop() {
        val mediaRecorder = recorder ?: return
        val path = filePath
        val cb = callback
        try {
            mediaRecorder.stop()
        } catch (e: RuntimeException) {
            // stop() throws when nothing was recorded; the file is then unusable.
            release()
            cb?.onError(MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, e.toString())
            return
        }
        release()
        if (path != null) cb?.onSucceed(path)
    }

    private fun release() {
        recorder?.release()
        recorder = null
        filePath = null
        callback = null
    }
}
