/*
 * Wraps the Android TextToSpeech engine and reports its events to one TextToSpeechCallback,
 * tagging each with an utterance key and, for failures, an Error code and name. Construction
 * starts the engine, and only a successful onInit attaches speechListener, which relays start,
 * done and error events to the callback. speak and stop remember the current key in speakingKey,
 * so an utterance that is cut off still gets onDone. onDestroy stops and shuts down the engine.
 */
package com.sybenex.sdk.community.tts

import android.content.Context
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.speech.tts.Voice
import java.util.Locale

class CTextToSpeech(private val context: Context, var ttsCallback: TextToSpeechCallback) {

	companion object {
		const val TAG = "CTextToSpeech"
		const val UNKNOWN_TTS_KEY = "0"
	}

	/**
	 * Built through selfReference so the init listener can reach the engine it belongs to.
	 */
	private val tts = init()

	/**
	 * Key last passed to speak, which is reported via onDone when speak or stop interrupts it.
	 */
	private var speakingKey = ""

	/** Null until the engine has connected and chosen a voice. */
	val voice: Voice?
		get() = tts.voice

	val voices: Set<Voice>?
		get() = tts.voices

	val availableLanguages: Set<Locale>?
		get() = tts.availableLanguages

	interface TextToSpeechCallback {
		fun onInit()
		fun onSetVoice()
		fun onDone(key: String)
		fun onStart(key: String)
		fun onError(key: String, errorCode: Int, errorMessage: String)
	}

	enum class Error(val code: Int) {
		UNKNOWN(170000),
		/**
		 * Codes count up from UNKNOWN, so INITIALIZE_FAILED is 170001 and
		 * TEXT_TO_SPEECH_SET_VOICE_FAIL is 170004.
		 */
		INITIALIZE_FAILED(UNKNOWN.code+1),
		TEXT_TO_SPEECH_ERROR(UNKNOWN.code+2),
		TEXT_TO_SPEECH_TIME_OUT(UNKNOWN.code+3),
		TEXT_TO_SPEECH_SET_VOICE_FAIL(UNKNOWN.code+4)
	}

	private fun init(): TextToSpeech {
		return selfReference { s ->
			TextToSpeech(context, object : TextToSpeech.OnInitListener {
				override fun onInit(status: Int) {
					when (status) {
						TextToSpeech.SUCCESS -> {
							ttsCallback.onInit()
							with(s.self) {
								setOnUtteranceProgressListener(speechListener)
							}
						}
						else -> {
							// Failure here has no utterance, so UNKNOWN_TTS_KEY stands in as the
							// key.
							ttsCallback.onError(UNKNOWN_TTS_KEY, Error.INITIALIZE_FAILED.code, Error.INITIALIZE_FAILED.name)
						}
					}
				}
			})
		}
	}

	private fun setVoice(locale: Locale) {
		val result = tts.setLanguage(locale)
		// Any other result from setLanguage counts as success.
		if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
			ttsCallback.onError(locale.toString(), Error.TEXT_TO_SPEECH_SET_VOICE_FAIL.code, Error.TEXT_TO_SPEECH_SET_VOICE_FAIL.name)
		} else {
			ttsCallback.onSetVoice()
		}
	}

	fun setVoice(locale: String) {
		// Accepts tags such as en_US by turning underscores into hyphens, giving en-US.
		setVoice(Locale.forLanguageTag(locale.replace('_', '-')))
	}

	fun onDestroy() {
		tts.stop()
		tts.shutdown()
	}

	private val speechListener = object : UtteranceProgressListener() {
		override fun onDone(key: String) {
			ttsCallback.onDone(key)
		}
		override fun onError(key: String) {
			ttsCallback.onError(key, Error.TEXT_TO_SPEECH_ERROR.code, Error.TEXT_TO_SPEECH_ERROR.name)
		}
		override fun onStart(key: String) {
			ttsCallback.onStart(key)
		}
	}

	fun speak(ttsModel: TTSModel) {
		// QUEUE_FLUSH below drops the current utterance, so its key is reported done first.
		if (tts.isSpeaking == true) {
			ttsCallback.onDone(speakingKey)
		}
		speakingKey = ttsModel.key
		tts.speak(ttsModel.message, TextToSpeech.QUEUE_FLUSH, null, ttsModel.key)
	}

	fun stop() {
		if (tts.isSpeaking == true) {
			ttsCallback.onDone(speakingKey)
		}
		tts.stop()
	}
}
