/*
 * Runs one HTTP request off the UI thread, using the URL, GET or POST method and form data passed
 * in the launching Intent. The text of the response body is read as JSON and reported to the
 * shared controller's listener, chosen by the controller's current listen code. onCreate reads the
 * controller and the Intent extras, then starts ParseHTML. onPreExecute shows a progress dialog,
 * doInBackground fills _EndJson or _HttpErrorMsg, and onPostExecute runs ParseJSON, sends a
 * failure callback when no usable text is left, then dismisses the dialog and finishes the
 * activity.
 */
package com.norvotra.play8sdkplugin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;

import com.norvotra.lib.Play8SDKController;
import com.norvotra.lib.Utility;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class AsyncTaskActivity extends Activity 
{
	Play8SDKController _Play8SDKController = null;
	/**
	 * Copied from the controller once in onCreate; every callback goes to this copy, so a listener
	 * set on the controller after that is not seen.
	 */
	Play8SDKController.MainListen listen;
	Resources res;
	
	// JSON 字串
 	private String _EndJson;
 	// Get/Post
 	private Connection.Method _Method;
 	// PostData
 	private HashMap<String, String> _PostData;
 	//http Error Msg
 	private String _HttpErrorMsg;
 	/**
 	 * Created in onPreExecute and dismissed in onPostExecute.
 	 */
 	private ProgressDialog m_ProgressDialog; 	
 	
 	
 	
 	@Override
 	protected void onCreate(Bundle savedInstanceState) 
 	{
 		super.onCreate(savedInstanceState);
 		
 		// Controller
 		_Play8SDKController = Play8SDKController.GetInstance();
 		this.listen = _Play8SDKController.m_MainListen;
 		
 		this.res = getResources();

 		Intent intent = getIntent();
 		
 		//Get Url
 		String url = intent.getStringExtra("URL");
 		
 		//Get Method
 		_Method = (Connection.Method)intent.getSerializableExtra("Method");
 		
 		//Get PostData
 		_PostData = (HashMap<String, String>)intent.getSerializableExtra("PostData");

 		// The Method extra must be present, since switching on a null _Method in doInBackground
 		// throws a NullPointerException.
 		new ParseHTML().execute(url);

 	}

	/**
	 * Back is ignored, so this activity closes only through finish() in onPostExecute.
	 */
	@Override
    public void onBackPressed() 
    {
        return;
    }
 	
 	@Override
	public void onConfigurationChanged(Configuration newConfig) 
 	{
		//螢幕旋轉時
		super.onConfigurationChanged(newConfig);
	}


 	private class ParseHTML extends AsyncTask<String, Void, Void>
 	{	 		
 		@Override
 		protected Void doInBackground(String... params) 
 		{
 			//開始連線
 			try 
 			{
 				//依照Method參數決定GET/POST
 				switch(_Method)
 				{
 					case GET:
 					{
 						Utility.LogPrefix("Http Get Request url", params[0]);
 						// Waits up to 180000 ms, three minutes. Only the text of the body element
 						// is kept, so a JSON reply shown as page text becomes the string that
 						// ParseJSON reads.
 						Document Doc = Jsoup.connect(params[0]).timeout(180000).get();
 						Elements ArrayElements = Doc.select("body");
 						Utility.LogPrefix("Http Get Response", ArrayElements.text());
 						_EndJson = ArrayElements.text();
 						break;
 						
 					}
 					
 					case POST:
 					{
 						Utility.LogPrefix("Http Post Request url", params[0]);
 						
 						// Logging the form data is skipped when no PostData extra was sent.
 						if(_PostData != null)
 						{
 							for(Object key : _PostData.keySet()) 
 							{
 								Utility.LogPrefix("Http Post Request Data", "key:"+key+", Value: " + _PostData.get(key));
 								
 							}
 						}
 						
 						// ignoreContentType makes Jsoup accept a non-HTML reply such as JSON
 						// instead of throwing because of its content type.
 						Document Doc = Jsoup.connect(params[0]).timeout(180000).ignoreContentType(true).data(_PostData).post();
 						Elements ArrayElements = Doc.select("body");
 						Utility.LogPrefix("Http Post Response", ArrayElements.text());
 						_EndJson = ArrayElements.text();
 						break;
 					}

 					// Any other method sends nothing and leaves _EndJson null, so onPostExecute
 					// reports a failure.
 					default:
 						break;
 				}
 				
 			}
 			catch (IOException e1) 
 			{
 				// A failed connection clears the text and keeps the exception message for the
 				// error callbacks.
 				_EndJson = null;
 				_HttpErrorMsg = e1.getMessage();
 				e1.printStackTrace();
 			}
 				
 			return null;
 		}
 		
 		@Override
 		protected void onPostExecute(Void result) 
 			{
 			// Non-empty text is parsed first. ParseJSON sets _EndJson to null when the text is not
 			// valid JSON, so the check below catches bad replies as well as missing ones.
 			if(Utility.isCheckStringEmptyOrNull(_EndJson) == false)
 			{
 				ParseJSON(); //解析，不是JSON時清空_EndJson
 			}
 			// No reply or an unparsable one: the listener gets status false, code "-2" and the
 			// stored error message, with the wording matched to the listen code.
 			if(Utility.isCheckStringEmptyOrNull(_EndJson) == true)
 			{
 	 			switch(_Play8SDKController.m_ListenCodeMain)
 		 		{
 					case Login:
 						
 						if(listen != null) //回傳呼叫結果
 						{
 							listen.onLoginListen(false, "-2", "onLoginListen Error:"+_HttpErrorMsg);
 						}
 		 				break;
 		 				
 					case Regist:
 						
 						if(listen != null) //回傳呼叫結果
 						{
 							listen.onRegistListen(false ,"-2", "onRegistListen Error:"+_HttpErrorMsg);
 						}
 		 				break;
 		 				
 					case BindFB:
 						
 						if(listen != null) //回傳呼叫結果
 						{
 							listen.onBindFBListen(false, "-2", "onBindListen Error:"+_HttpErrorMsg);
 						}
 		 				break;
 		 				
 					case FB:
 						
 						if(listen != null) //回傳呼叫結果
 						{
 							listen.onThirdPartyFBListen(false, "-2", "onThirdPartyFBListen Error:"+_HttpErrorMsg);
 						}
 		 				break;
 		 				
 					case Google:
 						
 						if(listen != null) //回傳呼叫結果
 						{
 							listen.onThirdPartyGoogleListen(false, "-2", "onThirdPartyGoogleListen Error:"+_HttpErrorMsg);
 						}
 		 				break;
 		 				
 					default:
 						break;
 			   }
 			}
 			
 			// Runs on both the success and the failure path, so the dialog never outlives the
 			// request.
 			m_ProgressDialog.dismiss();
 			finish();
 		}
 		
 		@Override
 		protected void onPreExecute() 
 		{
 			super.onPreExecute();
 			m_ProgressDialog = Utility.ShowProgressDialogTransparent(AsyncTaskActivity.this);
 			m_ProgressDialog.show();
 		}
 	}
 	
 	//解析Json
 	void ParseJSON()
 	{
 		try
 		{
 			// Fields missing from the reply keep their defaults: uid, code and msg empty, status
 			// false. A status value that cannot be read as a boolean throws a JSONException, which
 			// is handled below like unparsable text.
 			JSONObject jsonData = new JSONObject(_EndJson); //解析
 			
 			String uid = "";
 			boolean status = false;
 			String code = "";
 			String msg = "";
 			
 			//非該API的回傳欄位判斷式
 			if(jsonData.has("uid")) 
 			{ 
 				uid = jsonData.getString("uid"); 
 			}
 			if(jsonData.has("status")) 
 			{ 
 				status = jsonData.getBoolean("status"); 
 			}
 			if(jsonData.has("code")) 
 			{ 
 				code = jsonData.getString("code"); 
 			}
 			if(jsonData.has("msg")) 
 			{ 
 				msg = jsonData.getString("msg"); 
 			}
 			
 			switch(_Play8SDKController.m_ListenCodeMain)
 			{
 				case Login:
 					
 					if(listen != null)
 					{
 						//回傳呼叫結果
 						listen.onLoginListen(status, uid, code);
 					}
 					
 					// On success the email is always saved, but the password only when
 					// Login_CheckRememberPassword is true. Otherwise an empty string overwrites
 					// any saved password.
 					if(status == true) 
 					{
 						//Login為這次登入嘗試值
 						Utility.Preferences.Set("Login_InputEmail", _Play8SDKController.m_Login_InputEmail); 
 						Utility.Preferences.Set("Login_InputPassword", Utility.preferences.getBoolean("Login_CheckRememberPassword", false) ? _Play8SDKController.m_Login_InputPassword : ""); //只在記住密碼時保存
 						break;
 					}
 					
 					Utility.ShowToast(this, res.getString(R.string.play8_message_HttpCheckLogin));
 					break;
 					
 				case Regist:
 					
 					if(listen != null)
 					{
 						//回傳呼叫結果
 						listen.onRegistListen(status, uid, code);
 					}

 					if(status == true) 
					{
 						break;
					}
					
 					// Code "2" gets its own register toast; any other failure code gets the
 					// generic register error toast.
 					if("2".equals(code)) 
					{
 						Utility.ShowToast(this, res.getString(R.string.play8_message_HttpCheckRegister));
 						break;
					}
 					
 					Utility.ShowToast(this, res.getString(R.string.play8_message_HttpCheckRegisterError));
 					break;
 					
 				// BindFB passes msg as the second callback argument, where the other cases pass
 				// uid.
 				case BindFB:
 					
 					if(listen != null)
 					{
 						//回傳呼叫結果
 						listen.onBindFBListen(status, msg, code);
 					}
 					
 					if(status == true) 
					{
 						break;
					}
					
 					Utility.ShowToast(this, res.getString(R.string.play8_message_HttpCheckBindFBError));
 					break;
 					
 				case FB:
 					if(listen != null)
 					{
 						//回傳呼叫結果
 						listen.onThirdPartyFBListen(status, uid, code);
 					}
 					
 					if(status == true)
 					{
 						break;
 					}
 					
 					Utility.ShowToast(this, res.getString(R.string.play8_message_HttpCheckFBError));
				break;
					
 				case Google:
 					if(listen != null)
 					{
 						//回傳呼叫結果
 						listen.onThirdPartyGoogleListen(status, uid, code);
 					}
 					
 					if(status == true)
 					{
 						break;
 					}
 					
 					Utility.ShowToast(this, res.getString(R.string.play8_message_HttpCheckGoogleError));
 				break;

 				default:
 					break;
 					
 			}
 			
 			// A successful reply closes the SDK for every listen code, after the listener callback
 			// has run.
 			if(status == true)
 			{
 				_Play8SDKController.CloseSDK();
 			}
 				
 		}
 		catch (JSONException e1) 
 		{
 			// Invalid JSON becomes a failure for onPostExecute by clearing _EndJson and keeping
 			// the parser's message.
 			_EndJson = null;
 			_HttpErrorMsg = e1.getMessage();
 			e1.printStackTrace();
 		}
 	}

}
