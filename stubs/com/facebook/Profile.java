// Stand-in for the Facebook SDK's Profile: the current user's profile.
package com.facebook;

public class Profile {

	private static Profile currentProfile;

	public static void setCurrentProfile(Profile profile) {
		currentProfile = profile;
	}
}
