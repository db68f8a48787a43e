// Stand-in for the GCloud plugin host's lifecycle observer (outside SDK): the host game's activity calls each
// registered observer from its own lifecycle callbacks; GRobot's GRobotLifecycleListener is one.
package com.tencent.gcloud.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class GCloudAppLifecycleObserver {
    public abstract void onCreate(Bundle savedInstanceState);

    public abstract void onCreate(Activity activity, Bundle savedInstanceState);

    public abstract void onStart();

    public abstract void onRestart();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestroy();

    public abstract void onNewIntent(Intent intent);

    public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
