package com.sybenex.sdk.community.recoder

/**
 * A voice recording to a file, as VoiceRecordManager runs it.
 */
interface CVoiceRecorder {
    interface Callback {
        fun onStarted()
        fun onSucceed(filePath: String)
        /**
         * error is a MediaRecorder error code (MEDIA_RECORDER_ERROR_UNKNOWN when a call fails).
         */
        fun onError(error: Int, errorMsg: String)
    }
}
