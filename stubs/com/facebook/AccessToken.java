// Stand-in for the Facebook SDK's AccessToken: the signed-in user's token; nothing here reads the current one.
package com.facebook;

public class AccessToken {

	final String user;

	public AccessToken(String user) {
		this.user = user;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
	}
}
