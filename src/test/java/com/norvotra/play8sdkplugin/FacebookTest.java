package com.norvotra.play8sdkplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.norvotra.lib.Play8SDKController;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest extends ServerCase {

	/**
	 * The newest request the member server recorded; it throws if nothing was sent, so call it
	 * only after a request is certain.
	 */
	private Map<String, String> lastRequest() {
		return server.requests.get(server.requests.size() - 1);
	}

	/**
	 * Returns the newest launched screen, which is the bind screen the controller just opened.
	 */
	private Activity openBind(String uid) {
		Play8SDKController.GetInstance().StartSDKBind(game.activity, game.listen, uid);
		game.settle();
		return game.screens.get(game.screens.size() - 1);
	}

	private Activity bind(String uid) {
		Activity screen = openBind(uid);
		game.play("FastBind_BtnFB");
		return screen;
	}

	@Test
	public void facebookLoginSendsTheBusinessIdsAndKeepsTheUid() {
		System.setProperty("facebook.user", "ann");
		// The second business app is the plug-in's own Play8 app id, so ids_for_business carries
		// an entry for it.
		System.setProperty("facebook.business_apps", "42," + text(R.string.facebook_play8_app_id));
		Play8MainActivity screen = openMember();
		game.play("Login_CheckRule,Login_BtnFB");
		String answer = lastAnswer();
		assertTrue(answer, answer.matches("onThirdPartyFBListen\\(true, \\d+, \\)"));
		Map<String, String> sent = lastRequest();
		assertTrue(sent.get("Play8ID").matches("\\d+"));
		assertEquals(text(R.string.facebook_play8_app_id), sent.get("Play8AppID"));
		assertEquals(text(R.string.facebook_app_id), sent.get("GameAppID"));
		assertTrue(screen.isFinishing());

		// Ids and tokens are derived from the user, so a second sign-in by ann must give the same
		// answer and the same TokenID.
		openMember();
		game.play("Login_CheckRule,Login_BtnFB");
		assertEquals(answer, lastAnswer());
		assertEquals(sent.get("TokenID"), lastRequest().get("TokenID"));
	}

	@Test
	public void bindSendsTheUidAndBackCloses() {
		System.setProperty("facebook.user", "bob");
		Activity screen = bind("1001");
		assertEquals("onBindFBListen(true, bound, )", lastAnswer());
		assertEquals("1001", lastRequest().get("UID"));
		assertTrue(screen.isFinishing());

		// Reopens the bind screen to check that its back button closes it without a request.
		screen = openBind("1001");
		game.play("FastBind_BtnBack");
		assertTrue(screen.isFinishing());
	}

	@Test
	public void cancelledFacebookLoginToastsAndSendsNothing() {
		openMember();
		game.play("Login_CheckRule,Login_BtnFB");
		assertToast(R.string.play8_message_FBLoginCancel);
		// Index 1 is the second launched screen, the one the Facebook button started after the
		// member screen at index 0.
		assertTrue(game.screens.get(1).isFinishing());
		assertTrue(server.requests.isEmpty());
		assertTrue(game.answers.isEmpty());
	}

	@Test
	public void aGraphRequestWithoutNetworkToastsAndCloses() {
		System.setProperty("facebook.user", "ann");
		openMember();
		game.play("Login_CheckRule");
		// Clicks without settle, so the started activity is not launched yet and the test can
		// launch it by hand below.
		game.view("Login_BtnFB").performClick();
		// the network drops after the sign-in has started and before it answers
		final ConnectivityManager connectivity = (ConnectivityManager) game.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Posted before the Facebook activity is set up, so it runs ahead of anything the sign-in
		// later posts to the main looper, including the Graph request's network check.
		new Handler(Looper.getMainLooper()).post(() -> shadowOf(connectivity).setActiveNetworkInfo(null));
		Activity facebook = Robolectric.buildActivity(Play8ThirdPartyFaceBookActivity.class, shadowOf(game.activity.getApplication()).getNextStartedActivity()).setup().get();
		assertToast(R.string.play8_message_HttpCheckFBError);
		assertTrue(facebook.isFinishing());
		assertTrue(server.requests.isEmpty());
	}

	@Test
	public void withoutThePlay8AppNoPlay8IdIsSent() {
		System.setProperty("facebook.user", "ann");
		openMember();
		game.play("Login_CheckRule,Login_BtnFB");
		assertTrue(lastAnswer().startsWith("onThirdPartyFBListen(true, "));
		// With facebook.business_apps unset, ids_for_business is empty, so no Play8 id or app id
		// can be sent.
		assertFalse(lastRequest().containsKey("Play8ID"));
		assertFalse(lastRequest().containsKey("Play8AppID"));
	}

	@Test
	public void bindingABoundUserToAnotherUidFails() {
		System.setProperty("facebook.user", "bob");
		bind("1001");
		// bob is already bound to uid 1001, so binding him to 1002 must be refused and leave the
		// bind screen open.
		Activity screen = bind("1002");
		assertTrue(lastAnswer().startsWith("onBindFBListen(false, "));
		assertToast(R.string.play8_message_HttpCheckBindFBError);
		assertFalse(screen.isFinishing());
	}
}
