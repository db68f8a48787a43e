/*
 * Runs CommunityThirdPartySupport against a Robolectric application and checks the ordered events
 * it sends to GesEngine. First the server is initialized and closed, the engine is loaded, its
 * pending events are drained and the microphone permission is granted, so the final event list
 * starts from a clean queue. The speech engine's start is completed by hand through Robolectric's
 * shadow. The main looper is idled after each asynchronous step so that queued work lands before
 * the next call.
 */
package com.sybenex.sdk.community.ges

import android.Manifest
import android.os.Looper
import android.speech.tts.TextToSpeech
import com.sybenex.sdk.community.CommunityServer
import ges.engine.GesEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import java.io.File
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class CommunityThirdPartySupportTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun theBridge_reportsPermissionsSpeechAndRecordingToTheEngine() {
        CommunityServer().use { it.initialize(app, "app-ges") }
        GesEngine.load()
        // Drains the events left by loading, so the list asserted at the end holds only what the
        // bridge sends.
        GesEngine.takeEvents()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val bridge = CommunityThirdPartySupport()

        bridge.requestRecordAudioFilePermissions()
        bridge.initTTS()
        idle()
        assertEquals("no voice before the engine connects", "", bridge.getVoiceTTS())
        // Completes the shadow speech engine's start with SUCCESS, which yields nativeTTSOnInit in
        // the event list.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)
        bridge.startTTS("line1", "Hello")
        idle()
        // Registers English as available so that the key "en" produces nativeTTSOnSetVoice and the
        // JSON voice asserted below.
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH)
        bridge.setVoiceTTS("en")
        val file = File(app.cacheDir, "voice.m4a").path
        bridge.startVoiceRecord(file)
        idle()
        assertTrue(bridge.isVoiceRecord())
        bridge.stopVoiceRecord()
        idle()

        assertFalse(bridge.isVoiceRecord())
        assertEquals("""{"key":"en","displayName":"en","language":""}""", bridge.getVoiceTTS())
        // The event text is split into lines and the last piece dropped, which is an empty piece
        // when the text ends with a newline.
        assertEquals(listOf("nativeRequestPermissionsResult true", "nativeTTSOnInit", "nativeTTSOnStart line1",
            "nativeTTSOnDone line1", "nativeTTSOnSetVoice", "nativeVoiceRecordResult $file"), GesEngine.takeEvents().lines().dropLast(1))
    }
}
