/*
 * Holds voice entries under a single "voices" JSON key.
 */
package com.sybenex.sdk.community.tts

import com.google.gson.annotations.SerializedName

data class TextToSpeechVoiceInfoList(
    @SerializedName("voices")
    val voices: List<TextToSpeechVoiceInfo>
)
