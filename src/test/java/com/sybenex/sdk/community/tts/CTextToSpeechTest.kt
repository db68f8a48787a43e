/*
 * Checks CTextToSpeech against Robolectric's text-to-speech shadow. Each callback is recorded as a
 * short string in events, so order and arguments are asserted together. Each test builds a fresh
 * instance and fires the shadow engine's init listener by hand, with SUCCESS or ERROR, to pick the
 * path under test.
 */
package com.sybenex.sdk.community.tts

import android.os.Looper
import android.speech.tts.TextToSpeech
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class CTextToSpeechTest {
    private val events = mutableListOf<String>()
    /**
     * Logs each callback as one string: the key for start and done, and the key plus the code for
     * errors; the message is not kept.
     */
    private val callback = object : CTextToSpeech.TextToSpeechCallback {
        override fun onInit() { events += "init" }
        override fun onSetVoice() { events += "voice" }
        override fun onDone(key: String) { events += "done $key" }
        override fun onStart(key: String) { events += "start $key" }
        override fun onError(key: String, errorCode: Int, errorMessage: String) { events += "error $key $errorCode" }
    }

    @Test
    fun speaksThroughTheDeviceEngine_andReportsEachUtterance() {
        val tts = CTextToSpeech(RuntimeEnvironment.getApplication(), callback)
        val engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        engine.onInitListener.onInit(TextToSpeech.SUCCESS)

        tts.speak(TTSModel("k1", "Hello"))
        // Idled here so that the utterance's start and done land in events ahead of the voice
        // events.
        shadowOf(Looper.getMainLooper()).idle()
        ShadowTextToSpeech.addLanguageAvailability(Locale.KOREAN)
        tts.setVoice("ko")
        // "xx" has no registered availability, so it gives an error event carrying the key and
        // 170004, and no voice event, while the Korean voice stays set.
        tts.setVoice("xx")

        assertEquals("Hello", engine.lastSpokenText)
        assertEquals(Locale.KOREAN, tts.voice?.locale)
        assertEquals(listOf("init", "start k1", "done k1", "voice", "error xx 170004"), events)
    }

    @Test
    fun aVoiceKeyWithItsCountry_setsThatVoice() {
        val tts = CTextToSpeech(RuntimeEnvironment.getApplication(), callback)
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)
        ShadowTextToSpeech.addLanguageAvailability(Locale.KOREA)

        // Locale.KOREA.toString() gives "ko_KR", a key with both a language and a country.
        tts.setVoice(Locale.KOREA.toString())

        assertEquals(Locale.KOREA, tts.voice?.locale)
        assertEquals(listOf("init", "voice"), events)
    }

    @Test
    fun aFailedEngineStart_isReportedAsInitializeFailed() {
        CTextToSpeech(RuntimeEnvironment.getApplication(), callback)
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.ERROR)
        // A failed start gives one error with key "0" and code 170001, and no init event.
        assertEquals(listOf("error 0 170001"), events)
    }
}
