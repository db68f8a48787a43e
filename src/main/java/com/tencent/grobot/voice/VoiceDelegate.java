/*
 * Wraps a Context to check and request the record-audio permission. Requesting casts the Context
 * to an Activity, so it must be one, and posts the request to the main thread; checking works with
 * any Context.
 */
package com.tencent.grobot.voice;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.tencent.grobot.system.Threads;

import androidx.core.content.ContextCompat;

public class VoiceDelegate {
	private final Context context;

	public VoiceDelegate(Context context) {
		this.context = context;
	}

	public void requestVoicePermission() {
		final Activity activity = (Activity) context;
		Threads.mainThread().post(new Runnable() {

			@Override
			public void run() {
				activity
						.requestPermissions(
								new String[] { Manifest.permission.RECORD_AUDIO },
								100);

			}
		});
	}

	/**
	 * Compares with 0, the value of PackageManager.PERMISSION_GRANTED.
	 */
	public boolean checkVoicePermission() {
		return ContextCompat.checkSelfPermission(context,
				Manifest.permission.RECORD_AUDIO) == 0;

	}

	public boolean isAvailable() {
		return true;
	}

}
