/*
 * Runs a Google+ sign-in as its own activity and hands the signed-in Plus id to the shared
 * Play8SDKController. onCreate shows a progress dialog, builds a GoogleApiClient and connects.
 * Connection failures are resolved through startResolutionForResult, and onActivityResult then
 * reconnects. Once connected, CheckToken fetches an OAuth token off the main thread and checks it
 * against a token-info URL. Back on the main thread it forwards the Plus id, resets the account
 * and reconnects, or closes. mIsResolving and mShouldResolve steer this loop and are kept across
 * recreation through the saved instance state.
 */
package com.norvotra.play8sdkplugin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.norvotra.lib.Play8SDKController;
import com.norvotra.lib.Utility;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class Play8ThirdPartyGoogleActivity extends Activity implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	Play8SDKController _Play8SDKController;

	/*
	 * Google sign-in state
	 */
	private static final String KEY_IS_RESOLVING = "is_resolving";
	private static final String KEY_SHOULD_RESOLVE = "should_resolve";
	/**
	 * True while a resolution intent is outstanding, so onConnectionFailed does not launch a
	 * second one.
	 */
	private boolean mIsResolving = false;
	/**
	 * Set by Login; cleared after a non-OK resolution result, an accepted token, or an
	 * error-dialog exit. When false, a connection failure closes the activity.
	 */
	private boolean mShouldResolve = false;
	GoogleApiClient mGoogleApiClient;
	/**
	 * The resolution intent and the Play services error dialog share this request code, so both
	 * results reach the same branch of onActivityResult.
	 */
	private static final int RC_SIGN_IN = 1;
	/**
	 * Written on the background thread in doInBackground and read in onPostExecute; it stays null
	 * when the token fetch or the HTTP call throws.
	 */
	String _tokenBody;
	Resources res;
	ProgressDialog m_ProgressDialog;

	/*********************************************************************
	 * Play8ThirdPartyGoogleActivity default life cycle methods
	 *********************************************************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		RelativeLayout layout = new RelativeLayout(this);
		setContentView(layout, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		/** Get the shared Play8SDKController **/
		_Play8SDKController = Play8SDKController.GetInstance();

		res = getResources();

		/* Google Login Requirement Begin */
		if (savedInstanceState != null) {
			// If mIsResolving is restored as true, a failed connect from the Login call below
			// falls to the else branch of onConnectionFailed and closes the activity.
			mIsResolving = savedInstanceState.getBoolean(KEY_IS_RESOLVING);
			mShouldResolve = savedInstanceState.getBoolean(KEY_SHOULD_RESOLVE);
		}
		// The dialog stays up for the whole sign-in and is dismissed only in onDestroy.
		m_ProgressDialog = Utility.ShowProgressDialogTransparent(this);
		m_ProgressDialog.show();
		// Client for the Google+ sign-in API
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(Play8ThirdPartyGoogleActivity.this)
				.addOnConnectionFailedListener(Play8ThirdPartyGoogleActivity.this)
				.addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN).build();
		Login();
		/* Google Login Requirement End */
	}

	/****************************************************************************
	 * All the Google SDK related methods mandatory for integration*
	 ****************************************************************************/

	/* 1. Google Login */
	private void Login() {
		if (Utility.isCheckInternetConnected(this)) {
			Utility.LogPrefix("Google SDK Request", "Login");
			// Users are trying to sign in
			mShouldResolve = true;
			mGoogleApiClient.connect();
		} else {
			Utility.ShowAlert(this, res.getString(R.string.play8_message_CheckInternetTitle),
					res.getString(R.string.play8_message_CheckInternetMsg),
					res.getString(R.string.play8_message_CheckInternetOKButton), AlertListener);
		}
	}

	private void showErrorDialog(ConnectionResult connectionResult) {
		GoogleApiAvailability apiAvail = GoogleApiAvailability.getInstance();
		// This checks Play services availability, not the passed connectionResult; on SUCCESS the
		// method shows nothing and returns.
		int resultCode = apiAvail.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (apiAvail.isUserResolvableError(resultCode)) {
				apiAvail.getErrorDialog(this, resultCode, RC_SIGN_IN,
						new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								mShouldResolve = false;
								CloseActivity();
							}
						}).show();
			} else {
				Utility.LogPrefix("Google SDK Response", "showErrorDialog:Error:"
						+ connectionResult.toString());
				// A non-resolvable error shows a toast, then closes the activity.
				Toast.makeText(this, apiAvail.getErrorString(resultCode),
						Toast.LENGTH_SHORT).show();
				mShouldResolve = false;
				CloseActivity();
			}
		}
	}

	void CloseActivity() {
		finish();
	}

	@Override
	protected void onDestroy() {
		m_ProgressDialog.dismiss();
		mGoogleApiClient.disconnect();
		super.onDestroy();
	}

	/********************************************************************************************************************************************************
	 * Google Login Requirement Begin
	 ********************************************************************************************************************************************************/

	@Override
	public void onActivityResult(int request, int response, Intent data) {
		super.onActivityResult(request, response, data);
		if (request == RC_SIGN_IN) {

			// If the error resolution was not successful we should not resolve
			// further.
			if (response != Activity.RESULT_OK) {
				mShouldResolve = false;
			}

			// finish only schedules the close; the reconnect below still happens, and because
			// mShouldResolve is now false any further failure just closes.
			if (response == Activity.RESULT_CANCELED) {
				Utility.ShowToast(this, res.getString(R.string.play8_message_GoogleLoginCancel));
				CloseActivity();
			}

			mIsResolving = false;
			mGoogleApiClient.connect();
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		Utility.LogPrefix("Google SDK Response", "onConnected:" + bundle);
		// Fetch the access token and validate it
		new CheckToken().execute();
	}
	
	private class CheckToken extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPostExecute(Void result) {
			try {
				// The JSONException from a missing or non-JSON body goes to the catch below, which
				// shows a toast and closes.
				JSONObject tokenInfo = new JSONObject(_tokenBody == null ? "" : _tokenBody); // no token or no answer: not JSON
				// isNull is true when the "error" key is absent or JSON null, and only then is the
				// token accepted.
				if (tokenInfo.isNull("error")) {
					// The access token is valid
					mShouldResolve = false;
					String plusId = "";
					if (Plus.PeopleApi
							.getCurrentPerson(mGoogleApiClient) != null) {
						plusId = Plus.PeopleApi
								.getCurrentPerson(mGoogleApiClient).getId();
						if (Utility.isCheckStringEmptyOrNull(plusId) == false) {
							Utility.LogPrefix("Google SDK Response", "plusId:" + plusId);
							_Play8SDKController.SDKThirdPartyGoogle(Play8ThirdPartyGoogleActivity.this,
									plusId,
									res.getString(R.string.Play8ApiGoogleGameID));
						} else {
							Utility.LogPrefix("Google SDK Response", "plusId is null or empty");
						}
					} else {
						// With no profile, the client is disconnected and Login runs again,
						// setting mShouldResolve and reconnecting.
						Utility.LogPrefix("Google SDK Response", "Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) null");
						mGoogleApiClient.disconnect();
						Login();
					}
				} else {
					// The token-info reply held an error: the default account is cleared and the
					// client reconnects, so the next connect can go through resolution again.
					Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
					mGoogleApiClient.disconnect();
					mGoogleApiClient.connect();
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				Utility.ShowToast(Play8ThirdPartyGoogleActivity.this, res.getString(R.string.play8_message_HttpCheckGoogleError));
				CloseActivity();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Reset so that a failed fetch cannot leave a body from an earlier run for
			// onPostExecute.
			_tokenBody = null;
			try {
				// This is a blocking network call, so it runs here rather than on the main thread;
				// GoogleAuthException and IOException are only logged.
				String accessToken = GoogleAuthUtil.getToken(Play8ThirdPartyGoogleActivity.this,
						Plus.AccountApi.getAccountName(mGoogleApiClient),
						"oauth2:https://www.googleapis.com/auth/plus.login");
				// ignoreHttpErrors keeps Jsoup from throwing on a non-2xx status, so an error
				// reply is still read; the timeout is 180000 ms, three minutes.
				Document doc = Jsoup.connect(res.getString(R.string.GoogleTokenInfoUrl) + "?access_token=" + accessToken)
						.ignoreContentType(true).ignoreHttpErrors(true)
						.timeout(180000).get();
				// The reply is parsed as HTML, so the JSON text is taken back out of the body
				// element.
				Elements body = doc.select("body");
				_tokenBody=body.text();
				Utility.LogPrefix("Http Get Response", _tokenBody);
			} catch (GoogleAuthException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Utility.LogPrefix("Google SDK Response", "onConnectionFailed: Error:"
				+ connectionResult.toString());
		// A resolution starts only when the user asked to sign in and none is pending; otherwise
		// the activity closes.
		if (!mIsResolving && mShouldResolve) {
			if (connectionResult.hasResolution()) {
				try {
					connectionResult.startResolutionForResult(this, RC_SIGN_IN);
					// Marked only after the intent was sent; if sending fails, the flag stays
					// false and the client simply reconnects.
					mIsResolving = true;
				} catch (IntentSender.SendIntentException e) {
					e.printStackTrace();
					mIsResolving = false;
					mGoogleApiClient.connect();
				}
			} else {
				showErrorDialog(connectionResult);
			}
		} else {
			CloseActivity();
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Utility.LogPrefix("Google SDK Response", "onConnectionSuspended:" + cause);
		// A suspended connection is retried at once.
		mGoogleApiClient.connect();
	}

	/*
	 * The Back button is ignored while signing in
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate when the activity is recreated.
		outState.putBoolean(KEY_IS_RESOLVING, mIsResolving);
		outState.putBoolean(KEY_SHOULD_RESOLVE, mShouldResolve);
	}

	/********************************************************************************************************************************************************
	 * Google Login Requirement End
	 ********************************************************************************************************************************************************/

	/*****************************************************************************
	 * Std Dialog OK Button Listener Handler *
	 *****************************************************************************/
	DialogInterface.OnClickListener AlertListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The OK button of the no-internet alert closes the activity.
			CloseActivity();
		}
	};
}
