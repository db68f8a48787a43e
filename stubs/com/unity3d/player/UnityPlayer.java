// Stand-in for Unity's UnityPlayer (the engine of the host game, not rebuilt): only the activity the Unity host
// runs in, which a Unity game sets and GRobot falls back to when the game set no activity of its own.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
