/*
 * Connects the host app's lifecycle callbacks from the GCloud plugin observer to GRobot. On
 * creation it records the activity, and on the first resume it schedules a single delayed preload.
 * Each resume and pause is also passed on to LifeCycle, and permission results go to FuncUtils;
 * the other callbacks do nothing.
 */
package com.tencent.grobot.gcloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.gcloud.plugin.GCloudAppLifecycleObserver;
import com.tencent.grobot.GRobot;
import com.tencent.grobot.common.FuncUtils;
import com.tencent.grobot.system.LifeCycle;
import com.tencent.grobot.system.Threads;
import com.tencent.up.nb.core.utils.TLog;

public class GRobotLifecycleListener extends GCloudAppLifecycleObserver {
	private static final String TAG = "GRobotLifecycleListener";

	@Override
	public void onCreate(Bundle bundle) {

	}

	@Override
	public void onStart() {
	}

	/**
	 * Set as soon as the preload is scheduled rather than when it runs, so resumes within the 3000
	 * ms delay don't queue a second preload.
	 */
	private boolean hasPreload = false;
	@Override
	public void onResume() {
		if(!hasPreload){
			Threads.mainThread().postDelayed(new Runnable() {
				@Override
				public void run() {
					TLog.d(TAG,"onResume, do Preloading.");
					GRobot.preload();
				}
			},3000);
			hasPreload = true;
		}

		// Runs on every resume, whether or not a preload was scheduled.
		LifeCycle.resume(true);
	}

	@Override
	public void onPause() {
		LifeCycle.pause(true);
	}

	@Override
	public void onCreate(Activity activity, Bundle bundle) {
		GRobot.setActivity(activity);
		// The activity may be null; the log then prints "empty" instead of a class name.
		TLog.d(TAG,"onCreate2 activity:"+(activity!=null?activity.getClass().getName():"empty"));
	}

	@Override
	public void onStop() {

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onNewIntent(Intent intent) {
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		FuncUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

	}
}
