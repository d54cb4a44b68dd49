// Stand-in for the Facebook SDK's GraphRequest: answers "/me" for the token's user on the main thread,
// or an error when the phone has no network.
// Ids and tokens are derived from the user (and app), so one user always gets the same ones; the user's
// business apps are the app ids in the system property facebook.business_apps (comma-separated).
package com.facebook;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final String graphPath;
	private Bundle parameters;
	private final Callback callback;

	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, "/me", new Bundle(), HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				callback.onCompleted(response.getJSONObject(), response);
			}
		});
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	/**
	 * Unlike the Facebook SDK, which sends the request from a background thread, this stub builds
	 * the whole answer on the main looper, network check included, so it sees what earlier
	 * main-looper work has changed.
	 */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(execute());
			}
		});
	}

	private GraphResponse execute() {
		NetworkInfo network = ((ConnectivityManager) FacebookSdk.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (network == null || !network.isConnected())
			return new GraphResponse(null, new FacebookException("no network"));
		// This stub answers only /me and /me/; the Graph API also serves other paths.
		if (accessToken == null || !graphPath.matches("/me/?"))
			return new GraphResponse(null, new FacebookException("unsupported request " + graphPath));
		String user = accessToken.user;
		try {
			JSONObject me = new JSONObject().put("id", id(user));
			for (String field : parameters.getString("fields", "").split(",")) {
				if (field.equals("name"))
					me.put("name", user);
				else if (field.equals("token_for_business"))
					me.put("token_for_business", sha256("token_for_business:" + user));
				else if (field.equals("ids_for_business"))
					me.put("ids_for_business", new JSONObject().put("data", idsForBusiness(user)));
			}
			return new GraphResponse(me, null);
		} catch (JSONException e) {
			return new GraphResponse(null, new FacebookException(e.getMessage()));
		}
	}

	private static JSONArray idsForBusiness(String user) throws JSONException {
		JSONArray data = new JSONArray();
		for (String app : System.getProperty("facebook.business_apps", "").split(",")) {
			if (!app.isEmpty())
				data.put(new JSONObject().put("id", id(user + "@" + app)).put("app", new JSONObject().put("id", app)));
		}
		return data;
	}

	private static String id(String seed) {
		return new BigInteger(sha256(seed).substring(0, 13), 16).toString();
	}

	private static String sha256(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%064x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
