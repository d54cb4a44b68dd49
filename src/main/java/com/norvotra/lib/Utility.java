/*
 * Static helpers used across the SDK: launching activities and the browser, debug logging gated by
 * isDebug, dialogs, progress and toasts, email and empty-string checks, connectivity, shared
 * preferences, screen-unit conversion, and MD5 or SHA-256 hex digests. TAG and isDebug are
 * overwritten from resources by Play8SDKController.InitSDKData.
 */
package com.norvotra.lib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.BadTokenException;
import android.widget.Toast;

import com.norvotra.play8sdkplugin.R;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utility {
	
	public static String TAG = "Play8SDK";
	public static boolean isDebug = false;
	
	/** 啟動 - 新的Activity */
	public static void ChangeActivity(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent();
		intent.setClass(context, cls);

		if (bundle != null)
			intent.putExtras(bundle);

		context.startActivity(intent);
	}
	
	/** 取得 - UnixTime */
	public static long GetUnixTime() {
		// Milliseconds divided by 1000 gives whole seconds, the time value put into every signed
		// request.
		return System.currentTimeMillis() / 1000;
	}

	/** Log */
	public static void Log(Object str) {
		// Nothing is logged unless isDebug is true; "" + str turns null into the text "null".
		if (isDebug)
			Log.d(TAG, "" + str);
	}
	
	public static void LogPrefix(Object prefix, Object str) {
		if (isDebug)
			Log.d(TAG, prefix + "----------" + str);
	}
	
	/** 開啟 - 系統瀏覽器 */
	public static void OpenBrowser(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(intent);
	}
	
	/** 設定 - Layout是否顯示 */
	public static void SetActive(Object view, boolean isActive) {
		// Both branches set the same visibility. null or a non-View object is silently ignored.
		if (view instanceof ViewGroup)
			((ViewGroup) view).setVisibility(isActive ? View.VISIBLE : View.GONE);
		else if (view instanceof View)
			((View) view).setVisibility(isActive ? View.VISIBLE : View.GONE);
	}
	
	/** 顯示 - Alert */
	public static void ShowAlert(Context context, String Title, String Message, String BtnName) {
		// The dialog can't be dismissed by back or an outside tap; only the neutral button, which
		// does nothing else, closes it.
		AlertDialog alert = new AlertDialog.Builder(context).create();
		alert.setCanceledOnTouchOutside(false);
		alert.setCancelable(false);
        alert.setTitle(Title);
        alert.setMessage(Message);
        alert.setButton(AlertDialog.BUTTON_NEUTRAL, BtnName, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
				// Alert 監聽
            }
        });

		alert.show();
	}
	
	/** 顯示 - Alert + 監聽 */
	public static void ShowAlert(Context context, String Title, String Message, String BtnName, DialogInterface.OnClickListener listen) {
		AlertDialog alert = new AlertDialog.Builder(context).create();
		alert.setCanceledOnTouchOutside(false);
		alert.setCancelable(false);
        alert.setTitle(Title);
        alert.setMessage(Message);
        // The caller's listener runs when the single neutral button is pressed.
        alert.setButton(AlertDialog.BUTTON_NEUTRAL, BtnName, listen);

		alert.show();
	}

	/** 顯示 - Alert 提示 */
	public static void ShowAlertTwo(Context context, String Title, String Message) {
		// Both buttons only dismiss the dialog, and no result reaches the caller.
		new AlertDialog.Builder(context)
	    .setTitle(Title)
	    .setMessage(Message)
	    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
				//Yes
	        }
	     })
	    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
				//No
	        }
	     })
	     .show();
	}

	
	/** 顯示 - 透明進度條 */
	public static ProgressDialog ShowProgressDialogTransparent(Context context) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		
		try {
			// show runs before setContentView. If the window token is gone, the exception is
			// printed and the dialog is still configured and returned.
			progressDialog.show();
		} catch (BadTokenException e) {
			e.printStackTrace();
		}

		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		progressDialog.setContentView(R.layout.play8_progressdialog_transparent);
		return progressDialog;
	}
	
	/** 顯示 - 吐司 */
	public static void ShowToast(Context context, String msg) {
		Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
	
	/** 確認Email格式 */
	public static boolean isCheckEmail(String Email) {
	    return Patterns.EMAIL_ADDRESS.matcher(Email).matches();
	}
	
	/** 確認網路連線狀態 */
	public static boolean isCheckInternetConnected(Context context) {
		
		// Returns false when there is no active network or it isn't connected.
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected())
			return true;
		else
			return false;
	}
	
	/** 確認字串是否為空或是NULL */
	public static boolean isCheckStringEmptyOrNull(String str) {
		// true for null or "", so a string of spaces counts as non-empty.
		if (str == null || str.length() == 0)
			return true;
		else
			return false;
	}

	/** SharePreference */
	public static SharedPreferences preferences;
	/**
	 * Set writes through this editor, so it must be assigned first. A value of any other type is
	 * skipped, but commit still runs.
	 */
	public static Editor preferencesEditor;

	public static class Preferences {

		/** SharePreferences - 設定Preferences */
		public static void Set(String key, Object value){

			if(value instanceof String)
				preferencesEditor.putString(key, (String)value);
			else if(value instanceof Integer)
				preferencesEditor.putInt(key, (Integer)value);
			else if(value instanceof Long)
				preferencesEditor.putLong(key, (Long)value);
			else if(value instanceof Float)
				preferencesEditor.putFloat(key, (Float)value);
			else if(value instanceof Boolean)
				preferencesEditor.putBoolean(key, (Boolean)value);
			
			preferencesEditor.commit();
		}
	}

	/** 螢幕尺寸相關 */
	public  static class Screen {
		public static DisplayMetrics getDisplayMetrics(Context context) {
			Resources resources = context.getResources();
			return resources.getDisplayMetrics();
		}

		public static float dp2px(Context context, float dp) {
			// Math.round gives an int that widens back to float. For example, 10 dp at density
			// 2.625 gives 26.25, which rounds to 26.
			return Math.round(dp * getDisplayMetrics(context).density);
		}

		public static float px2dp(Context context, float px) {
			return Math.round(px / getDisplayMetrics(context).density);
		}

		public static float sp2px(Context context, float sp) {
			return Math.round(sp * getDisplayMetrics(context).scaledDensity);
		}

		public static float px2sp(Context context, float px) {
			return Math.round(px / getDisplayMetrics(context).scaledDensity);
		}
		
		public static int getScreenHeightPx(Context context) {
			return getDisplayMetrics(context).heightPixels;
		}
		
		public static int getScreenWidthPx(Context context) {
			return getDisplayMetrics(context).widthPixels;
		}
	}
	
	/** 字串加密 */
	public static class Security {
		
		/**
		 * Bytes come from the platform default charset, unlike GetSHA256, which uses UTF-8. The
		 * result is 32 lowercase hex characters, or "" if MD5 is unavailable.
		 */
		public static String GetMD5(String str) {

			MessageDigest md;
			String md5 = "";

			try {
				md = MessageDigest.getInstance("MD5");
				md.update(str.getBytes());
				byte[] byteData = md.digest();

			    StringBuffer sb = new StringBuffer("");
			    for (int i = 0; i < byteData.length; i++) {
			        int value = byteData[i];

			        // Turns a signed byte into 0..255, and pads values below 16 so each byte gives
			        // two digits. For example, -5 becomes 251, "fb", and 10 becomes "0a".
			        if (value < 0)
			            value += 256;

			        if (value < 16)
			            sb.append("0");

			        sb.append(Integer.toHexString(value));
			    }

			    md5 = sb.toString();
			} catch (NoSuchAlgorithmException e) {
			    System.out.println(e);
			}

			return md5;
		}
		
		public static String GetSHA256(String str) {

		    MessageDigest md;
		    StringBuffer sb = new StringBuffer();

		    try {
		        md = MessageDigest.getInstance("SHA-256");
		        md.update(str.getBytes("UTF-8"));

		        byte[] byteData = md.digest();

		        for (int i = 0; i < byteData.length; i++)
		            sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
		    } catch (NoSuchAlgorithmException e) {
		        e.printStackTrace();
		    } catch (UnsupportedEncodingException e) {
		        e.printStackTrace();
		    }

		    return sb.toString();
		}
	}
}
