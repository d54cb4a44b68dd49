/*
 * Calls BridgePush to set up push, schedule two local notifications and clear them, then reads the
 * Robolectric shadow of AlarmManager. It checks that set-up reaches CCPush, that each alarm fires
 * its delay after the call, carrying its title, and that clearing cancels every alarm.
 */
package com.norvotra.play8sdkplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.cocos.CCPush;
import com.melvirex.cocos.BridgePush;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Test
	public void pushSetsUpSchedulesTimersAndClearsThem() {
		// Builds the activity whose AlarmManager is inspected; the constructor also sets
		// UnityPlayer.currentActivity to it.
		Game game = new Game();
		BridgePush push = BridgePush.getInstance();
		push.initCocosPush("app-1", "channel-1", true);
		assertEquals("app-1", CCPush.appId);
		assertEquals("channel-1", CCPush.channel);

		// before and after bracket both calls: the reward alarm must fire 60000 ms after some
		// instant between them, for example between before+60000 and after+60000.
		long before = System.currentTimeMillis();
		push.ShowLocalNotification("reward", "1", 60000, "text", "Reward", "1", 1);
		push.ShowLocalNotification("energy", "2", 3600000, "text", "Energy", "2", 1);
		long after = System.currentTimeMillis();
		AlarmManager alarms = (AlarmManager) game.activity.getSystemService(Context.ALARM_SERVICE);
		List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
		assertEquals(2, scheduled.size());
		long[] times = {60000, 3600000};
		String[] titles = {"Reward", "Energy"};
		// Alarm i must match the i-th ShowLocalNotification call, in delay and in title.
		for (int i = 0; i < 2; i++) {
			ScheduledAlarm alarm = scheduled.get(i);
			assertTrue(alarm.triggerAtTime >= before + times[i] && alarm.triggerAtTime <= after + times[i]);
			assertEquals(titles[i], shadowOf(alarm.operation).getSavedIntent().getStringExtra("title"));
		}

		push.clearAllNotifications();
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
	}
}
