package com.norvotra.play8sdkplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melvirex.cocos.BridgePush;
import com.norvotra.lib.Play8SDKController;
import com.norvotra.lib.Utility;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import memberserver.MemberServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: plays the Unity game that loads the plug-in, on Robolectric's phone. Not a test (mvn test
 * leaves it out); each method is one thing a game calls, run as README says, e.g.
 * mvn -q test -Dtest=Game#StartSDKMain -Dinput=Login_CheckRule,Login_BtnFast
 * input lists what a person does on the screen, in order: ViewId=text types into a field, ViewId clicks;
 * for StartSDKMain, a ';' opens the member screen again, as a game does when its player logs out.
 * The phone's part: it launches each activity that the plug-in starts and runs the main looper and
 * background work until the plug-in is idle.
 */
@RunWith(RobolectricTestRunner.class)
public class Game {

	/** the game's activity */
	public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/** each activity that the plug-in started, launched in order */
	public final List<Activity> screens = new ArrayList<Activity>();
	/** each intent that asked for another app, such as the browser */
	public final List<Intent> views = new ArrayList<Intent>();
	/** each callback that came back, as "onLoginListen(true, 1001, )" */
	public final List<String> answers = new ArrayList<String>();

	private String shownToast;
	private AlertDialog shownAlert;
	private String shownScreens;
	private int shownLogs;

	public final Play8SDKController.MainListen listen = new Play8SDKController.MainListen() {
		public void onLoginListen(boolean isSuccess, String error, String obj) { answer("onLoginListen", isSuccess, error, obj); }
		public void onRegistListen(boolean isSuccess, String error, String obj) { answer("onRegistListen", isSuccess, error, obj); }
		public void onFastListen(boolean isSuccess, String error, String obj) { answer("onFastListen", isSuccess, error, obj); }
		public void onBindFBListen(boolean isSuccess, String error, String obj) { answer("onBindFBListen", isSuccess, error, obj); }
		public void onThirdPartyFBListen(boolean isSuccess, String error, String obj) { answer("onThirdPartyFBListen", isSuccess, error, obj); }
		public void onThirdPartyGoogleListen(boolean isSuccess, String error, String obj) { answer("onThirdPartyGoogleListen", isSuccess, error, obj); }
	};

	public Game() {
		UnityPlayer.currentActivity = activity;
	}

	@Test
	public void StartSDKMain() {
		for (String round : System.getProperty("input", "").split(";")) {
			Play8SDKController.GetInstance().StartSDKMain(activity, listen);
			settle();
			play(round);
		}
	}

	@Test
	public void StartSDKBind() {
		Play8SDKController.GetInstance().StartSDKBind(activity, listen, System.getProperty("uid", ""));
		settle();
		play(System.getProperty("input", ""));
	}

	@Test
	public void BridgePush() {
		BridgePush push = BridgePush.getInstance();
		push.initCocosPush("demo-app", "demo-channel", true);
		push.ShowLocalNotification("reward", "1", 60000, "Your reward is ready", "Reward", "1", 1);
		push.ShowLocalNotification("energy", "2", 3600000, "Your energy is full", "Energy", "2", 1);
		printAlarms();
		push.clearAllNotifications();
		printAlarms();
	}

	private void printAlarms() {
		report();
		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		System.out.println(alarms.size() + " timers scheduled, now " + System.currentTimeMillis());
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms)
			System.out.println("  at " + alarm.getTriggerAtMs() + ": " + shadowOf(alarm.operation).getSavedIntent().getStringExtra("title"));
	}

	private void answer(String name, boolean isSuccess, String error, String obj) {
		String line = name + "(" + isSuccess + ", " + error + ", " + obj + ")";
		System.out.println(line);
		answers.add(line);
	}

	/** starts the member-server stand-in on the port that the plug-in's settings name */
	public MemberServer startServer(String apiKey) throws IOException {
		MemberServer server = new MemberServer(URI.create(activity.getString(R.string.Play8ApiUrl)).getPort(), apiKey);
		server.start();
		return server;
	}

	/** does what a person does, step by step (ViewId=text or ViewId, comma-separated), and prints what shows */
	public void play(String input) {
		for (String step : input.split(",")) {
			if (step.isEmpty())
				continue;
			String[] parts = step.split("=", 2);
			View view = view(parts[0]);
			if (parts.length == 2) {
				((TextView) view).setText(parts[1]);
			} else {
				view.performClick();
				settle();
			}
		}
	}

	/** the view with this id on the newest screen that is still open */
	public View view(String id) {
		int viewId = id(id);
		for (int i = screens.size() - 1; i >= 0; i--) {
			View view = screens.get(i).findViewById(viewId);
			if (view != null && !screens.get(i).isFinishing())
				return view;
		}
		throw new IllegalStateException("no open screen shows " + id);
	}

	private int id(String name) {
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	/** runs the phone until the plug-in is idle for a moment, launching each activity that it starts */
	public void settle() {
		int quiet = 0;
		for (int round = 0; round < 2000 && quiet < 30; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
			if (intent != null)
				launch(intent);
			quiet = intent != null || busy() ? 0 : quiet + 1;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
		report();
	}

	private void launch(Intent intent) {
		if (intent.getComponent() == null) {
			System.out.println("asks another app for " + intent.getAction() + " " + intent.getData());
			views.add(intent);
			return;
		}
		try {
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			screens.add(Robolectric.buildActivity(screen, intent).setup().get());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** a sign-in or a request of the plug-in's is still under way */
	private boolean busy() {
		for (Activity screen : screens) {
			if (!screen.isFinishing() && !(screen instanceof Play8MainActivity) && !(screen instanceof Play8FastBindActivity))
				return true;
		}
		return false;
	}

	/** prints what the plug-in logged, toasted, alerted and left open since the last report */
	private void report() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (; shownLogs < logs.size(); shownLogs++) {
			ShadowLog.LogItem log = logs.get(shownLogs);
			if (log.tag.equals("Unity") || log.tag.equals(Utility.TAG))
				System.out.println(log.tag + ": " + log.msg);
		}
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && !toast.equals(shownToast))
			System.out.println("toast: " + toast);
		shownToast = toast;
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		if (alert != null && alert != shownAlert && !(alert instanceof ProgressDialog))
			System.out.println("alert: " + shadowOf(alert).getTitle() + ": " + shadowOf(alert).getMessage());
		shownAlert = alert;
		StringBuilder open = new StringBuilder();
		for (Activity screen : screens) {
			if (screen.isFinishing())
				continue;
			open.append(' ').append(screen.getClass().getSimpleName());
			for (String layout : new String[] {"Login", "Register", "Forget"}) {
				View shown = screen.findViewById(id("Layout" + layout));
				if (shown != null && shown.getVisibility() == View.VISIBLE)
					open.append('(').append(layout).append(')');
			}
		}
		String screens = "open:" + (open.length() == 0 ? " none, back in the game" : open);
		if (!screens.equals(shownScreens))
			System.out.println(screens);
		shownScreens = screens;
	}
}
