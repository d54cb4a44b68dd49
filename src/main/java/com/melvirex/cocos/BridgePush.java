/*
 * Exposes push-notification calls to Unity: a singleton from getInstance wraps CCPush calls that
 * start the push service, schedule a local timer and cancel all timers. Each call reaches CCPush
 * through the application context of the Unity player's current activity, which is looked up on
 * first use and then cached.
 */
package com.melvirex.cocos;

import android.app.Activity;
import android.util.Log;

import com.cocos.CCPush;
import com.unity3d.player.UnityPlayer;

public class BridgePush {
	
	private Activity activity = null;
	
	/**
	 * Caches UnityPlayer.currentActivity on the first non-null read, so later calls keep that
	 * activity even if Unity's current activity changes; while it is null, each call reads it
	 * again.
	 */
	private Activity getActivity()
	{
		if(this.activity == null)
		{
			this.activity = UnityPlayer.currentActivity;
		}
		return this.activity;
	}
	
	private static BridgePush bridgePush = new BridgePush();
	public static boolean ISQUIT = true;

	/**
	* unity获得一个bridgePush的静态对象
	*/
	public static BridgePush getInstance() {
		Log.e("Unity", "JPushBridge java" );
		if (bridgePush == null) {
			bridgePush = new BridgePush();
		}
		// Each call clears ISQUIT, whether or not a new instance was created.
		ISQUIT = false;
		return bridgePush;
	}

	/**
	* Schedules a local notification timer through CCPush
	* 
	* @param time
	* @param taskName
	* @param badge
	*/
	public void ShowLocalNotification(String key, String value, int time,String textContent, String taskName, String badge, int soundFlag) {
		Log.i("Unity","ShowLocalNotification in java:" +key+" "+value+" "+time+" "+textContent+" "+taskName+" "+badge);
		// The fire time is the current epoch time in milliseconds plus time, so time=60000
		// schedules the timer one minute ahead.
		int retCode =CCPush.setLocalTimer(getActivity().getApplication().getApplicationContext(), true, System.currentTimeMillis() + time, null,taskName,badge);
		Log.i("Unity","ShowLocalNotification    notification retCode"+retCode);
		
	}

	/**
	* Cancels all local notification timers
	*/
	public void clearAllNotifications() {
		int retCode =CCPush.cancelAllLocalTimer(getActivity().getApplication().getApplicationContext());
		Log.i("Unity","clear all   notification"+retCode);
		
	}

	/**
	* CocosPush Regist
	* 
	* @param appId
	* @param sdkChannel
	* @param debug
	*/
	public void initCocosPush(String appId, String sdkChannel, boolean debug) {
		Log.i("Unity","initCocosPush start1");
		CCPush.setDebugMode(debug);
		// Only init is posted to the UI thread; setDebugMode runs on the caller's thread first,
		// and the "complete" log below can print before init has run.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CCPush.init(getActivity().getApplication().getApplicationContext(), appId, sdkChannel,false);
			}
		});
		Log.i("Unity","initCocosPush  complete"+appId+sdkChannel+debug);
	}
}
