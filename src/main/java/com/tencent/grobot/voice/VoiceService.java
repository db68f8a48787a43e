/*
 * Forwards voice operations (init, play, poll, record, stop) to a GVoiceManager held by each
 * instance. The static onDestroy turns GVoice off through the native VoiceEngine without needing
 * an instance.
 */
package com.tencent.grobot.voice;

import android.content.Context;

import com.tencent.grobot.core.IService;
import com.tencent.grobot.core.VoiceCallback;
import com.tencent.grobot.gcloud.GVoiceManager;
import com.tencent.grobot.jni.VoiceEngine;

public class VoiceService implements IService {

	/**
	 * Created per instance; every instance method below forwards to this manager.
	 */
	VoiceManager voiceManager = new GVoiceManager();

	public static void onDestroy() {
		VoiceEngine.disableGVoice();
	}

	public void initVoice(Context context,String deviceId) {
		voiceManager.initVoice(context, deviceId);
	}

	public boolean isVoiceEnable() {
		return voiceManager.isVoiceEnabled();
	}

	public void onSpeechToText(int requestId, String ret) {
	}

	public void playVoice(String audioId, String audioTxt) {
		voiceManager.playVoice(audioId, audioTxt);
	}

	public void pollVoice() {
		voiceManager.pollVoice();
	}

	/**
	 * Passes the observer to the manager and returns whether it reports the recording as started.
	 */
	public boolean startRecode(VoiceCallback msccObserver) {
		return voiceManager.startRecord(msccObserver);
	}

	public boolean stopRecord(int requestId) {
		return voiceManager.stopRecord(requestId);
	}

	public void stopVoice() {
		voiceManager.stopVoice();

	}
}
