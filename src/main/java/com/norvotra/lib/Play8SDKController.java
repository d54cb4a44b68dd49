/*
 * Holds one shared controller for the login SDK screens: the API endpoints, key and alert texts it
 * reads from resources, the listener, and state that the SDK activities share. It builds signed
 * requests for account login, registration, Facebook binding, and Facebook or Google sign-in, then
 * hands each one to AsyncTaskActivity through an Intent. InitSDKData must run before any request
 * method, because the URLs, the key and m_ContextPlay8Main are unset until then. StartSDKMain or
 * StartSDKBind stores the MainListen and opens an SDK screen. Each request records in
 * m_ListenCodeMain which kind of call was launched.
 */
package com.norvotra.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.LinearLayout;

import com.facebook.FacebookSdk;
import com.norvotra.play8sdkplugin.AsyncTaskActivity;
import com.norvotra.play8sdkplugin.Play8FastBindActivity;
import com.norvotra.play8sdkplugin.Play8MainActivity;
import com.norvotra.play8sdkplugin.R;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

import org.jsoup.Connection;

public class Play8SDKController {

	/**
	 * Created on the first GetInstance call and reused afterwards, so every SDK screen sees the
	 * same fields.
	 */
	private static Play8SDKController _Instance;
	public static Play8SDKController GetInstance() {
		if (_Instance == null)
			_Instance = new Play8SDKController();

		return _Instance;
	}

	/**
	 * Endpoints and key are filled only by InitSDKData. _ApiUrl must already end in "?" or "&",
	 * because the GET builders append "method=" directly to it.
	 */
	private String _ApiUrl;
	private String _ApiFBUrl;
	private String _ApiBindFBUrl;
	private String _ApiGoogleUrl;
	private String _ApiKey;

	// AlertDialog
	private String _AlertTitle;
	/**
	 * Texts for the dialog shown by StartAsyncTaskGet/Post when there is no network connection.
	 */
	private String _AlertMsg;
	private String _AlertBtnName;

	// Member
	public Hashtable<LayoutType, LinearLayout> layouts = new Hashtable<LayoutType, LinearLayout>();

	/**
	 * Kept from the latest SDKAccountValidate call; the password here is the raw input, not its
	 * MD5.
	 */
	public String m_Login_InputEmail;
	public String m_Login_InputPassword;

    /**
     * Used as the context for GET requests. CloseSDK casts it to Activity, so it must be an
     * Activity.
     */
    public Context m_ContextPlay8Main;
	/**
	 * Set on the worker thread just before AsyncTaskActivity is started, and tells which request
	 * the next response belongs to.
	 */
	public ListenCodeMain m_ListenCodeMain;

    /**
     * The UID passed to StartSDKBind.
     */
    public String m_UID; // Facebook Bind

	/**
	 * Each callback reports a success flag, an error text and a string payload for one request
	 * kind.
	 */
	public MainListen m_MainListen;
	public interface MainListen {
		public void onLoginListen(boolean isSuccess, String error, String obj);
		public void onRegistListen(boolean isSuccess, String error, String obj);
        public void onFastListen(boolean isSuccess, String error, String obj);
        public void onBindFBListen(boolean isSuccess, String error, String obj);
		public void onThirdPartyFBListen(boolean isSuccess, String error, String obj);
		public void onThirdPartyGoogleListen(boolean isSuccess, String error, String obj);
	}

	public enum ListenCodeMain {
        Login, Regist,
        BindFB,
        FB, Google,
    }

    public enum FBType {
        General, Bind
    }

	public enum LayoutType {
		Login, Register, Forget
	}

	/** 更換Layout */
	public void ChangeLayout(LayoutType layoutType) {
		// Hides every registered layout, then shows the requested one. If that type was never put
		// in layouts, get returns null, SetActive ignores it, and nothing stays visible.
		Enumeration<LayoutType> keys = layouts.keys();

		while(keys.hasMoreElements()) {
			LayoutType key = keys.nextElement();

			Utility.SetActive(layouts.get(key), false);
		}

		Utility.SetActive(layouts.get(layoutType), true);
	}
	
	/** 關閉畫面 */
	public void CloseSDK() {
		// Finishing this Activity closes the main SDK screen.
		if (m_ContextPlay8Main != null)
			((Activity) m_ContextPlay8Main).finish();
		else
			Utility.Log("m_ContextPlay8Main is Null!!");
	}

	/** 初始化SDK值 */
	public void InitSDKData(Context context) {
		// Stored before anything else, since the resource reads below and later GET requests use
		// this context.
		m_ContextPlay8Main = context;
		
		Resources res = m_ContextPlay8Main.getResources();

		// Utility
		Utility.isDebug = res.getBoolean(R.bool.isDebug);
        // The same isDebug resource flag also switches Facebook SDK debug logging.
        FacebookSdk.setIsDebugEnabled(res.getBoolean(R.bool.isDebug));
		Utility.TAG = res.getString(R.string.DebugTag);

		_ApiUrl = res.getString(R.string.Play8ApiUrl);
		_ApiFBUrl = res.getString(R.string.Play8ApiFBUrl);
		_ApiGoogleUrl = res.getString(R.string.Play8ApiGoogleUrl);
		_ApiBindFBUrl = res.getString(R.string.Play8ApiBindFBUrl);
		_ApiKey = res.getString(R.string.Play8ApiKey);

		_AlertTitle = res.getString(R.string.play8_message_CheckInternetTitle);
		_AlertMsg = res.getString(R.string.play8_message_CheckInternetMsg);
		_AlertBtnName = res.getString(R.string.play8_message_CheckInternetOKButton);
	}

	/** 會員系統 - 帳密驗證 */
	public void SDKAccountValidate(String Method, String GameID, String Email, String PWD) {
		this.m_Login_InputEmail = Email;
		this.m_Login_InputPassword = PWD;

		long time = Utility.GetUnixTime();
		// The password travels as MD5 hex. The hash is SHA-256 of Method, GameID, Email, that MD5,
		// time and key, concatenated in that order, so the key appears only inside the hash input
		// and never in the URL.
		String pwd = Utility.Security.GetMD5(PWD);
		String hash = Utility.Security.GetSHA256(Method + GameID + Email + pwd + time + _ApiKey);

		String url = _ApiUrl;
		url += "method=" + Method;
		url += "&GameID=" + GameID;
		// Only the account is URL-encoded; pwd, time and hash are hex digits or plain numbers.
		url += "&Account=" + Uri.encode(Email);
		url += "&pwd=" + pwd;
		url += "&time=" + time;
		url += "&hash=" + hash;

		StartAsyncTaskGet(m_ContextPlay8Main, ListenCodeMain.Login, url);
	}

	/** 第三方FB - 綁定 FB */
	public void SDKBindFB (Context context, String Play8ID, String Play8AppID, String GameID, String GameAppID, String TokenID, String UID) {
		long time = Utility.GetUnixTime();
		// Empty Play8ID or Play8AppID still go into the hash string, where "" adds nothing, but
		// are left out of the POST map. A null one fails the "".equals test and is put as null.
		String hash = Utility.Security.GetSHA256(Play8ID + Play8AppID + GameID + GameAppID + TokenID + UID + time + _ApiKey);

		HashMap<String, String> values = new HashMap<String, String>();
		if (!"".equals(Play8ID))
			values.put("Play8ID", Play8ID);
		if (!"".equals(Play8AppID))
			values.put("Play8AppID", Play8AppID);
		values.put("GameID", GameID);
		values.put("GameAppID", GameAppID);
		values.put("TokenID", TokenID);
		values.put("UID", UID);
		// time + "" turns the long seconds value into the string the map needs.
		values.put("time", time + "");
		values.put("hash", hash);

		StartAsyncTaskPost(context, ListenCodeMain.BindFB, _ApiBindFBUrl, values);
	}

	/** 會員系統 - 註冊 */
	public void SDKRegisterPlay8(String Method, String GameID, String Account, String Pwd) {
		long time = Utility.GetUnixTime();
		String pwd = Utility.Security.GetMD5(Pwd);
		// The same signing scheme as SDKAccountValidate, but the result is routed under Regist.
		String hash = Utility.Security.GetSHA256(Method + GameID + Account + pwd + time + _ApiKey);

		String url = _ApiUrl;
		url += "method=" + Method;
		url += "&GameID=" + GameID;
		url += "&Account=" + Uri.encode(Account);
		url += "&pwd=" + pwd;
		url += "&time=" + time;
		url += "&hash=" + hash;

		StartAsyncTaskGet(m_ContextPlay8Main, ListenCodeMain.Regist, url);
	}

	/** 第三方FB */
	public void SDKThirdPartyFB(Context context, String Play8ID, String Play8AppID, String GameID, String GameAppID, String TokenID) {
		long time = Utility.GetUnixTime();
		// Like SDKBindFB but without UID in either the hash or the POST body.
		String hash = Utility.Security.GetSHA256(Play8ID + Play8AppID + GameID + GameAppID + TokenID + time + _ApiKey);

		HashMap<String, String> values = new HashMap<String, String>();
		if (!"".equals(Play8ID))
			values.put("Play8ID", Play8ID);
		if (!"".equals(Play8AppID))
			values.put("Play8AppID", Play8AppID);
		values.put("GameID", GameID);
		values.put("GameAppID", GameAppID);
		values.put("TokenID", TokenID);
		values.put("time", time + "");
		values.put("hash", hash);

		StartAsyncTaskPost(context, ListenCodeMain.FB, _ApiFBUrl, values);
	}

	/** 第三方Google */
	public void SDKThirdPartyGoogle(Context context, String GoogleID, String GameID) {
		long time = Utility.GetUnixTime();
		// The hash covers only GoogleID, GameID, time and key, in that order.
		String hash = Utility.Security.GetSHA256(GoogleID + GameID + time + _ApiKey);
		
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("GoogleID", GoogleID);
		values.put("GameID", GameID);
		values.put("time", time + "");
		values.put("hash", hash);

		StartAsyncTaskPost(context, ListenCodeMain.Google, _ApiGoogleUrl, values);
	}

	/**
	 * With no active connection, only the alert is shown and m_ListenCodeMain keeps its old value.
	 * Otherwise a new thread records the code and starts AsyncTaskActivity with the URL and a GET
	 * method extra.
	 */
	public void StartAsyncTaskGet(final Context context, final ListenCodeMain code, final String url) {
		if (Utility.isCheckInternetConnected(context)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					m_ListenCodeMain = code;
					
					Intent intent = new Intent();
					intent.setClass(context, AsyncTaskActivity.class);
					intent.putExtra("URL", url);
					intent.putExtra("Method", Connection.Method.GET);
					context.startActivity(intent);
				}
			}).start();
		} else {
			Utility.ShowAlert(context, _AlertTitle, _AlertMsg, _AlertBtnName);
		}
	}

	/**
	 * Same as the GET path, plus a PostData map extra. It also finishes the calling context after
	 * starting the activity, so context must be an Activity.
	 */
	public void StartAsyncTaskPost(final Context context, final ListenCodeMain code, final String url, final HashMap<String, String> data) {
		if (Utility.isCheckInternetConnected(context)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					m_ListenCodeMain = code;
					
					Intent intent = new Intent();
					intent.setClass(context, AsyncTaskActivity.class);
					intent.putExtra("URL", url);
					intent.putExtra("Method", Connection.Method.POST);
					intent.putExtra("PostData", data);
					context.startActivity(intent);
					((Activity) context).finish();
				}
			}).start();
		} else {
			Utility.ShowAlert(context, _AlertTitle, _AlertMsg, _AlertBtnName);
		}
	}

    /** 啟動 - SDK - 綁定 FB */
    public void StartSDKBind(Context context, MainListen listen, String UID) {
        m_MainListen = listen;
        m_UID = UID;
        // The null bundle means the activity starts without extras; it reads m_MainListen and
        // m_UID from this singleton.
        Utility.ChangeActivity(context, Play8FastBindActivity.class, null);
    }

	/** 啟動 - SDK - 主畫面 */
    public void StartSDKMain(Context context, MainListen listen) {
		// The listener must be stored before the screen opens, so results have somewhere to go.
		m_MainListen = listen;
		Utility.ChangeActivity(context, Play8MainActivity.class, null);
	}
}
