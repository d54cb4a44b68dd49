package com.norvotra.play8sdkplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MemberScreenTest extends ServerCase {

	/**
	 * Placeholders in order: email, password, password confirmation. It opens the register layout
	 * from the login layout and ticks the rule box before clicking register.
	 */
	private static final String REGISTER = "Login_BtnRegister,Register_InputEmail=%s,Register_InputPassword=%s,Register_InputPassConfirm=%s,Register_CheckRule,Register_BtnRegister";
	/**
	 * Placeholders: email, password. The rule box is ticked just before login; leaving it out is a
	 * separate input-check case.
	 */
	private static final String LOGIN = "Login_InputEmail=%s,Login_InputPassword=%s,Login_CheckRule,Login_BtnLogin";

	/** registers ann@example.com with secret1 through the member screen and gives her uid */
	private String registerAnn() {
		openMember();
		game.play(String.format(REGISTER, "ann@example.com", "secret1", "secret1"));
		// Keeps only the digits of a successful answer; a failed answer does not match, so
		// replaceAll returns the whole line unchanged.
		return lastAnswer().replaceAll("onRegistListen\\(true, (\\d+), \\)", "$1");
	}

	private void assertShown(String layout) {
		// game.view throws if no open screen shows the layout, so each of the three must exist:
		// the named one VISIBLE, the other two GONE.
		for (String each : new String[] {"LayoutLogin", "LayoutRegister", "LayoutForget"})
			assertEquals(each, each.equals(layout) ? View.VISIBLE : View.GONE, game.view(each).getVisibility());
	}

	@Test
	public void memberScreenSwitchesLayoutsAndCloses() {
		Play8MainActivity screen = openMember();
		assertShown("LayoutLogin");
		game.play("Login_BtnRegister");
		assertShown("LayoutRegister");
		game.play("Register_BtnBack,Login_BtnForgetPassword");
		assertShown("LayoutForget");
		game.play("Forget_BtnBack");
		assertShown("LayoutLogin");
		// Back on the login layout closes the whole member screen.
		game.play("Login_BtnBack");
		assertTrue(screen.isFinishing());
	}

	@Test
	public void emailLoginAnswersUidStoresInputAndCloses() {
		String uid = registerAnn();
		Play8MainActivity screen = openMember();
		game.play(String.format(LOGIN, "ann@example.com", "secret1"));
		assertEquals("onLoginListen(true, " + uid + ", )", lastAnswer());
		SharedPreferences stored = game.activity.getSharedPreferences("Play8SDK", Context.MODE_PRIVATE);
		assertEquals("ann@example.com", stored.getString("Login_InputEmail", null));
		// Without the remember box ticked, the email is stored but the password is stored as an
		// empty string.
		assertEquals("", stored.getString("Login_InputPassword", null));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void anEmailWithAPlusSignRegistersAndLogsIn() {
		openMember();
		game.play(String.format(REGISTER, "ann+game@example.com", "secret1", "secret1"));
		assertTrue(lastAnswer(), lastAnswer().startsWith("onRegistListen(true, "));
		openMember();
		game.play(String.format(LOGIN, "ann+game@example.com", "secret1"));
		assertTrue(lastAnswer(), lastAnswer().startsWith("onLoginListen(true, "));
		// Request 0 is the registration and request 1 the login, whose Account must keep the plus
		// sign unchanged.
		assertEquals("ann+game@example.com", server.requests.get(1).get("Account"));
	}

	@Test
	public void rememberRefillsTheLoginAndShowTogglesThePassword() {
		registerAnn();
		openMember();
		EditText password = (EditText) game.view("Login_InputPassword");
		game.play("Login_CheckShowPassword");
		// The show box toggles between plain text and the masked password.
		assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		game.play("Login_CheckShowPassword");
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		// Ticking remember before the login makes the next member screen refill both fields.
		game.play("Login_CheckRememberPassword," + String.format(LOGIN, "ann@example.com", "secret1"));

		openMember();
		assertEquals("ann@example.com", ((EditText) game.view("Login_InputEmail")).getText().toString());
		assertEquals("secret1", ((EditText) game.view("Login_InputPassword")).getText().toString());
	}

	@Test
	public void registerAnswersNewUidAndCloses() {
		Play8MainActivity screen = openMember();
		game.play(String.format(REGISTER, "bob@example.com", "secret2", "secret2"));
		assertTrue(lastAnswer().matches("onRegistListen\\(true, \\d+, \\)"));
		// The registration request names its job with method=create.
		assertEquals("create", server.requests.get(0).get("method"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void forgetSearchAsksTheBrowserForTheForgetAddress() {
		openMember();
		game.play("Login_BtnForgetPassword,Forget_BtnSearch");
		// An intent without a component is not launched; Game.launch records it in views.
		Intent view = game.views.get(0);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(text(R.string.Play8ForgetUrl), view.getDataString());
	}

	@Test
	public void guestAnswersFastAndCloses() {
		Play8MainActivity screen = openMember();
		game.play("Login_CheckRule,Login_BtnFast");
		// A guest login answers -1 for both the error and the obj.
		assertEquals("onFastListen(true, -1, -1)", lastAnswer());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void inputChecksToastAndSendNothing() {
		// Length cases: "12345" has five characters and the 33-character password is too long;
		// both give PwdLimit. A short confirmation gives PwdConfLimit instead, and secret2 against
		// secret1 gives PwdNotSame.
		Object[][] cases = {
				{String.format(LOGIN, "", "secret1"), R.string.play8_message_EmailEmpty},
				{String.format(LOGIN, "ann@", "secret1"), R.string.play8_message_EmailWrong},
				{String.format(LOGIN, "ann@example.com", "12345"), R.string.play8_message_PwdLimit},
				{"Login_InputEmail=ann@example.com,Login_InputPassword=secret1,Login_BtnLogin", R.string.play8_message_CheckRule},
				{"Login_BtnFast", R.string.play8_message_CheckRule},
				{String.format(REGISTER, "", "secret1", "secret1"), R.string.play8_message_EmailEmpty},
				{String.format(REGISTER, "bob", "secret1", "secret1"), R.string.play8_message_EmailWrong},
				{String.format(REGISTER, "bob@example.com", "123456789012345678901234567890123", "secret1"), R.string.play8_message_PwdLimit},
				{String.format(REGISTER, "bob@example.com", "secret1", "12345"), R.string.play8_message_PwdConfLimit},
				{String.format(REGISTER, "bob@example.com", "secret1", "secret2"), R.string.play8_message_PwdNotSame},
				{"Login_BtnRegister,Register_InputEmail=bob@example.com,Register_InputPassword=secret1,Register_InputPassConfirm=secret1,Register_BtnRegister", R.string.play8_message_CheckRule},
		};
		for (Object[] each : cases) {
			// Failed cases leave their screens open; game.view searches from the newest open
			// screen, so each case acts on the screen it just opened.
			Play8MainActivity screen = openMember();
			game.play((String) each[0]);
			assertToast((Integer) each[1]);
			assertFalse(screen.isFinishing());
		}
		assertTrue(server.requests.isEmpty());
		assertTrue(game.answers.isEmpty());
	}

	@Test
	public void registerTellsATakenAccountFromOtherFailures() throws Exception {
		registerAnn();
		registerAnn();
		// Registering the same email twice is refused with obj 2, which tells a taken account
		// apart from the wrong-key refusal below, whose obj is empty.
		assertEquals("onRegistListen(false, , 2)", lastAnswer());
		assertToast(R.string.play8_message_HttpCheckRegister);

		serveWithWrongKey();
		Play8MainActivity screen = openMember();
		game.play(String.format(REGISTER, "bob@example.com", "secret2", "secret2"));
		assertEquals("onRegistListen(false, , )", lastAnswer());
		assertToast(R.string.play8_message_HttpCheckRegisterError);
		assertFalse(screen.isFinishing());
	}

	@Test
	public void wrongPasswordToastsStoresNothingAndStaysOpen() {
		registerAnn();
		Play8MainActivity screen = openMember();
		game.play(String.format(LOGIN, "ann@example.com", "secret9"));
		assertTrue(lastAnswer().startsWith("onLoginListen(false, , "));
		assertToast(R.string.play8_message_HttpCheckLogin);
		// A failed login stores nothing, so the email key stays absent.
		assertNull(game.activity.getSharedPreferences("Play8SDK", Context.MODE_PRIVATE).getString("Login_InputEmail", null));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void serverNotThereOrNotAnsweringJsonAnswersMinusTwoWithTheError() throws IOException {
		server.stop();
		server = null;
		openMember();
		game.play(String.format(LOGIN, "ann@example.com", "secret1"));
		// With nothing on the port, the connection fails and the answer carries -2 and the error
		// text.
		assertTrue(lastAnswer(), lastAnswer().startsWith("onLoginListen(false, -2, onLoginListen Error:"));

		// Binds the same port the plug-in's Play8ApiUrl names and answers HTML with status 200, so
		// the body is not JSON.
		HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(text(R.string.Play8ApiUrl)).getPort()), 0);
		page.createContext("/", exchange -> {
			byte[] body = "<html><body>Service Unavailable</body></html>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		page.start();
		try {
			// Cleared so lastAnswer shows only this second attempt.
			game.answers.clear();
			openMember();
			game.play(String.format(LOGIN, "ann@example.com", "secret1"));
			assertTrue(lastAnswer(), lastAnswer().startsWith("onLoginListen(false, -2, onLoginListen Error:"));
		} finally {
			// Stopped in finally so the port is freed even when the assertion fails.
			page.stop(0);
		}
	}

	@Test
	public void noNetworkShowsTheAlertAndSendsNothing() {
		ConnectivityManager connectivity = (ConnectivityManager) game.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the plug-in must alert before it sends any request.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		openMember();
		game.play(String.format(LOGIN, "ann@example.com", "secret1"));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.string.play8_message_CheckInternetTitle), shadowOf(alert).getTitle().toString());
		assertEquals(text(R.string.play8_message_CheckInternetMsg), shadowOf(alert).getMessage().toString());
		assertTrue(server.requests.isEmpty());
		assertTrue(game.answers.isEmpty());
	}
}
