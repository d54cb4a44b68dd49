// Stand-in for the Facebook SDK's Profile: nothing here reads the current profile.
package com.facebook;

public class Profile {

	public static void setCurrentProfile(Profile profile) {
	}
}
