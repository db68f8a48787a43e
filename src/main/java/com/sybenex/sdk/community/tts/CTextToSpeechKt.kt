/*
 * Converts engine Voice objects into the serializable voice info types, and provides selfReference
 * for objects that need a handle to themselves.
 */
@file:JvmName("CTextToSpeechKt")

package com.sybenex.sdk.community.tts

import android.speech.tts.Voice

fun Voice.toTextToSpeechVoiceInfo(): TextToSpeechVoiceInfo {
    return TextToSpeechVoiceInfo(
        key = locale.toString(),
        displayName = name,
        language = name.toLanguageCode()
    )
}

fun Set<Voice>.toTextToSpeechVoiceInfoList(): TextToSpeechVoiceInfoList {
    return TextToSpeechVoiceInfoList(
        voices = map { voice ->
            voice.toTextToSpeechVoiceInfo()
        }
    )
}

private fun String.toLanguageCode(): String {
    // Takes the first run of two lowercase letters, a hyphen and two uppercase letters, so a name
    // like "voice-en-US-1" gives "en-US", and no match gives "".
    return Regex("[a-z]{2}-[A-Z]{2}").find(this)?.run {
        value
    } ?: ""
}

// Builds an object whose initializer can refer to the object itself once construction finishes.
fun <T> selfReference(initializer: (s: SelfReferencing<T>) -> T): T {
    return SelfReferencing(initializer).self
}
