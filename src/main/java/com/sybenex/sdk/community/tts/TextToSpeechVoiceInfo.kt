/*
 * Describes one voice, with JSON keys fixed by SerializedName.
 */
package com.sybenex.sdk.community.tts

import com.google.gson.annotations.SerializedName

data class TextToSpeechVoiceInfo(
    @SerializedName("key")
    val key: String,
    @SerializedName("displayName")
    val displayName: String,
    @SerializedName("language")
    val language: String
)
