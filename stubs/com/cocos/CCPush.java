// Stand-in for the push SDK's CCPush (not served): records its set-up (debug mode changes nothing here) and keeps local timers as
// Android alarms, each a broadcast carrying its title and badge.
package com.cocos;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class CCPush {

	public static String appId;
	public static String channel;

	private static final List<PendingIntent> timers = new ArrayList<PendingIntent>();

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context, String appId, String channel, boolean flag) {
		CCPush.appId = appId;
		CCPush.channel = channel;
	}

	public static int setLocalTimer(Context context, boolean flag, long triggerAtMillis, String content, String title, String badge) {
		Intent intent = new Intent("com.cocos.LOCAL_TIMER");
		intent.setPackage(context.getPackageName());
		intent.putExtra("content", content);
		intent.putExtra("title", title);
		intent.putExtra("badge", badge);
		PendingIntent timer = PendingIntent.getBroadcast(context, timers.size(), intent, PendingIntent.FLAG_IMMUTABLE);
		alarms(context).set(AlarmManager.RTC_WAKEUP, triggerAtMillis, timer);
		timers.add(timer);
		return 0;
	}

	public static int cancelAllLocalTimer(Context context) {
		for (PendingIntent timer : timers)
			alarms(context).cancel(timer);
		timers.clear();
		return 0;
	}

	private static AlarmManager alarms(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}
}
