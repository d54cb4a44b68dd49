package com.norvotra.play8sdkplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoogleTest extends ServerCase {

	@Test
	public void googleLoginChecksTheTokenAndKeepsTheUid() {
		System.setProperty("google.account", "ann@example.com");
		Play8MainActivity screen = openMember();
		game.play("Login_CheckRule,Login_BtnGoogle");
		String answer = lastAnswer();
		assertTrue(answer, answer.matches("onThirdPartyGoogleListen\\(true, \\d+, \\)"));
		// Request 0 is the token check, request 1 the login.
		assertTrue(server.requests.get(0).containsKey("access_token"));
		Map<String, String> sent = server.requests.get(1);
		assertEquals(text(R.string.Play8ApiGoogleGameID), sent.get("GameID"));
		assertTrue(screen.isFinishing());

		openMember();
		game.play("Login_CheckRule,Login_BtnGoogle");
		assertEquals(answer, lastAnswer());
		// The second round adds requests 2 and 3, so index 3 is its login; the same account must
		// give the same GoogleID.
		assertEquals(sent.get("GoogleID"), server.requests.get(3).get("GoogleID"));
	}

	@Test
	public void withoutGoogleServicesItToastsClosesAndSendsNothing() {
		openMember();
		game.play("Login_CheckRule,Login_BtnGoogle");
		// With no google.account the toast is the Play services error text for SERVICE_MISSING.
		assertEquals(GoogleApiAvailability.getInstance().getErrorString(ConnectionResult.SERVICE_MISSING), ShadowToast.getTextOfLatestToast());
		assertTrue(game.screens.get(1).isFinishing());
		assertTrue(server.requests.isEmpty());
		assertTrue(game.answers.isEmpty());
	}

	@Test
	public void aTokenThatCannotBeCheckedToastsAndCloses() {
		System.setProperty("google.account", "ann@example.com");
		server.stop();
		// Nulled so ServerCase.stop does not stop it a second time.
		server = null;
		openMember();
		game.play("Login_CheckRule,Login_BtnGoogle");
		assertToast(R.string.play8_message_HttpCheckGoogleError);
		assertTrue(game.screens.get(1).isFinishing());
		assertTrue(game.answers.isEmpty());
	}

	@Test
	public void aRefusedRequestAnswersFalse() throws Exception {
		System.setProperty("google.account", "ann@example.com");
		serveWithWrongKey();
		openMember();
		game.play("Login_CheckRule,Login_BtnGoogle");
		// A refused request gives an empty error and an empty obj.
		assertEquals("onThirdPartyGoogleListen(false, , )", lastAnswer());
		assertToast(R.string.play8_message_HttpCheckGoogleError);
	}
}
