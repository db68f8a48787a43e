package com.sybenex.sdk.community.tts

/**
 * One utterance: the key that names it in the callbacks, and the text to speak.
 */
data class TTSModel(
    val key: String,
    val message: String,
)
