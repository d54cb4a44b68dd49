// Stand-in for the Facebook SDK's AccessToken: the signed-in user's token.
package com.facebook;

public class AccessToken {

	private static AccessToken currentAccessToken;

	final String user;

	public AccessToken(String user) {
		this.user = user;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		currentAccessToken = accessToken;
	}
}
