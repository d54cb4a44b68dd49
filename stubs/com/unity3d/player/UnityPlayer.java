// Stand-in for Unity's UnityPlayer (the host engine, not served): only the game's current activity,
// which the game sets before it calls the plug-in.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	public static Activity currentActivity;
}
