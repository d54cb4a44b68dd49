// Stand-in for Google Play services' Plus API (a sign-in service; not served): the connected client's
// account and person, whose id is derived from the account.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Plus {

	/**
	 * A string here, where Play services' Plus.API is an Api object.
	 */
	public static final String API = "Plus.API";
	public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";

	public static final People PeopleApi = new People();
	public static final Account AccountApi = new Account();

	public static class Person {
		private final String id;

		Person(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}

	public static class People {
		public Person getCurrentPerson(GoogleApiClient client) {
			if (client.account == null)
				return null;
			try {
				byte[] digest = MessageDigest.getInstance("SHA-256").digest(("google-person:" + client.account).getBytes(StandardCharsets.UTF_8));
				// The id is a hash of the account rather than the person's real Google id.
				return new Person(new BigInteger(1, digest).toString().substring(0, 21));
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public static class Account {
		public String getAccountName(GoogleApiClient client) {
			return client.account;
		}

		public void clearDefaultAccount(GoogleApiClient client) {
			client.account = null;
		}
	}
}
