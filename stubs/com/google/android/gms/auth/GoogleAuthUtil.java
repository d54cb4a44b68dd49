// Stand-in for Google Play services' GoogleAuthUtil (a sign-in service; not served): issues an access
// token for the account, "<account in base64url>.<SHA-256 hex of google-token:account>", which the
// member-server stand-in's token-info answer reads back.
package com.google.android.gms.auth;

import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class GoogleAuthUtil {

	public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
		if (accountName == null)
			throw new GoogleAuthException("no account");
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(("google-token:" + accountName).getBytes(StandardCharsets.UTF_8));
			String account = Base64.encodeToString(accountName.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
			return account + "." + String.format("%064x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new GoogleAuthException(e.getMessage());
		}
	}
}
