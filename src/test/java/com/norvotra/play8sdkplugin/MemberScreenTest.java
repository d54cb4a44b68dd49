package com.norvotra.play8sdkplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import memberserver.MemberServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemberScreenTest {

	Game game;
	MemberServer server;

	@Before
	public void start() throws Exception {
		game = new Game();
		server = game.startServer(game.activity.getString(R.string.Play8ApiKey));
	}

	@After
	public void stop() {
		server.stop();
	}

	private Play8MainActivity open() {
		com.norvotra.lib.Play8SDKController.GetInstance().StartSDKMain(game.activity, game.listen);
		game.settle();
		return (Play8MainActivity) game.screens.get(game.screens.size() - 1);
	}

	private void assertShown(String layout) {
		for (String each : new String[] {"LayoutLogin", "LayoutRegister", "LayoutForget"})
			assertEquals(each, each.equals(layout) ? View.VISIBLE : View.GONE, game.view(each).getVisibility());
	}

	@Test
	public void memberScreenSwitchesLayoutsAndCloses() {
		Play8MainActivity screen = open();
		assertShown("LayoutLogin");
		game.play("Login_BtnRegister");
		assertShown("LayoutRegister");
		game.play("Register_BtnBack,Login_BtnForgetPassword");
		assertShown("LayoutForget");
		game.play("Forget_BtnBack");
		assertShown("LayoutLogin");
		game.play("Login_BtnBack");
		assertTrue(screen.isFinishing());
	}
}
