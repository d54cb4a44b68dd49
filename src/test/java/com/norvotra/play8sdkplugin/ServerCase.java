package com.norvotra.play8sdkplugin;

import static org.junit.Assert.assertEquals;

import com.norvotra.lib.Play8SDKController;

import java.io.IOException;

import memberserver.MemberServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

/** What the tests of the server jobs share: the game, as the example plays it, and the member-server stand-in. */
abstract class ServerCase {

	Game game;
	MemberServer server;

	@Before
	public void start() throws IOException {
		game = new Game();
		server = game.startServer(text(R.string.Play8ApiKey));
	}

	@After
	public void stop() {
		if (server != null)
			server.stop();
		System.clearProperty("facebook.user");
		System.clearProperty("facebook.business_apps");
		System.clearProperty("google.account");
	}

	/** restarts the member server with another API key, so that every hash is wrong */
	void serveWithWrongKey() throws IOException {
		server.stop();
		server = game.startServer("not-the-key");
	}

	Play8MainActivity openMember() {
		Play8SDKController.GetInstance().StartSDKMain(game.activity, game.listen);
		game.settle();
		return (Play8MainActivity) game.screens.get(game.screens.size() - 1);
	}

	String text(int id) {
		return game.activity.getString(id);
	}

	String lastAnswer() {
		return game.answers.isEmpty() ? null : game.answers.get(game.answers.size() - 1);
	}

	void assertToast(int id) {
		assertEquals(text(id), ShadowToast.getTextOfLatestToast());
	}
}
