/*
 * Runs a Facebook login with no visible UI of its own and turns the result into the IDs the Play8
 * controller needs. onCreate registers a login callback and calls Login. On success, two Graph API
 * "/me/" requests run one after the other: the first fills TokenID and GameID, and the second
 * finds Play8ID among the business IDs. The FBType passed in the intent then decides between the
 * controller's third-party login and account binding. A cancel, a second login error, a failed
 * Graph request or a dismissed no-internet alert finishes the activity.
 */
package com.norvotra.play8sdkplugin;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.norvotra.lib.Play8SDKController;
import com.norvotra.lib.Utility;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Play8ThirdPartyFaceBookActivity extends Activity
{	
	Play8SDKController _Play8SDKController;
	
	Resources res;
	
	/**
	 * Read from the intent's "FBType" extra in onCreate; chooses the controller call once both
	 * Graph requests have succeeded.
	 */
	Play8SDKController.FBType _FBType;
	
	CallbackManager callbackManager;	
	AccessToken accessToken;
	
	/**
	 * The IDs start empty in onCreate and are filled by Parse. The two app IDs come from string
	 * resources, and Parse clears Play8AppID when no matching entry is found.
	 */
	String Play8ID;
	String Play8AppID;
	
	String GameID;
	String GameAppID;
	
	String TokenID;
	
	/**
	 * Set on the first login error, so a second error fails the activity instead of retrying
	 * again.
	 */
	boolean _IsLoginRetried = false;
	
	/**
	 * Serves as the no-internet alert's button handler, so confirming the alert finishes the
	 * activity.
	 */
	DialogInterface.OnClickListener AlertListener = new DialogInterface.OnClickListener()
	{		
		public void onClick(DialogInterface dialog, int which) 
		{
			CloseActivity();
		}		
	};
	
	void CloseActivity(){
		finish();
	}	
	
	/**
	 * Shared exit for a second login error and for any failed Graph request: toast, then finish.
	 */
	void FailActivity(){
		Utility.ShowToast(this, res.getString(R.string.play8_message_HttpCheckFBError));
		CloseActivity();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding the result to callbackManager is what lets LoginManager deliver onSuccess,
		// onCancel or onError to the callback registered in onCreate.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
    public void onBackPressed() 
    {
          
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
		_Play8SDKController = Play8SDKController.GetInstance();
		// Initialized before any LoginManager or Graph call below uses the SDK.
		FacebookSdk.sdkInitialize(getApplicationContext());
		// An empty full-screen layout; what the user sees is the Facebook login flow.
		RelativeLayout layout = new RelativeLayout(this);        
        setContentView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		res = getResources();
		
		// getExtras() must be non-null here, so callers have to pass a bundle containing FBType;
		// the main activity passes General.
		_FBType = (Play8SDKController.FBType)getIntent().getExtras().get("FBType");
		
		Play8ID = "";
		Play8AppID = res.getString(R.string.facebook_play8_app_id);
		GameID = "";
		GameAppID = res.getString(R.string.facebook_app_id);
		TokenID = "";		
		
        callbackManager = CallbackManager.Factory.create();
        
        // Callback registration
	 	 LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
	 	    @Override
	 	    public void onSuccess(LoginResult loginResult) {
	 		   accessToken = loginResult.getAccessToken();
	 	 	   Utility.LogPrefix("FaceBook SDK Response","Login onSucces:access token got.");
	 		   
	 	 	   GetInfo();
	 	    }

	 	    @Override
	 	    public void onCancel() {
	 		   // The toast is shown through the main activity's context held by the controller,
	 		   // and then this activity finishes.
	 		   Utility.ShowToast(_Play8SDKController.m_ContextPlay8Main, res.getString(R.string.play8_message_FBLoginCancel));
			   CloseActivity();
	 	    }

	 	    @Override
	 	    public void onError(FacebookException exception) {
	 		   // 清除目前的登入狀態
			   AccessToken.setCurrentAccessToken(null);
			   Profile.setCurrentProfile(null);
			   //切換Login，只重試一次
			   if(_IsLoginRetried){
				   FailActivity();
				   return;
			   }
			   // The flag is set before Login is called, so an error from the retry reaches the
			   // FailActivity branch.
			   _IsLoginRetried = true;
			   Login();
	 	    }
	 	});
	 	 
	 	// The callback is registered above, before this first Login, so the result has a receiver.
	 	Login();
    }
	
	//---------------------------- 執行動作 ----------------------------
	
    private void Login(){		
		// Without a connection no login is started; the alert's button closes the activity
		// instead.
		if(Utility.isCheckInternetConnected(this)){
			Utility.LogPrefix("FaceBook SDK Request","Login");
			// Asks only for read permissions; the result comes back through onActivityResult and
			// the registered callback.
			LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends"));
		}
		else{
			Utility.ShowAlert(this,  
					res.getString(R.string.play8_message_CheckInternetTitle),
					res.getString(R.string.play8_message_CheckInternetMsg), 
					res.getString(R.string.play8_message_CheckInternetOKButton),
					AlertListener);
		}
	}
    
    private void GetInfo(){
    	GetTokenBusiness();
    }
    
    private void GetTokenBusiness(){
    	// Requests the token_for_business field; Parse also reads the response's "id" and stores
    	// it as GameID.
    	final String graphPath = "/me/";
    	Bundle parameters = new Bundle();
    	parameters.putString("fields", "token_for_business");
    	GraphRequest request = new GraphRequest(
    	    accessToken,
    	    graphPath,
    	    parameters,          
    	    HttpMethod.GET,
    	    new GraphRequest.Callback() {
    	        public void onCompleted(GraphResponse response) {
    	        	
    	        	if( response != null && response.getError() == null){
    	        		Utility.LogPrefix("FaceBook SDK Response:token_for_business", response.getJSONObject().toString());
	    	          
    	        		Parse("token_for_business",response.getJSONObject());
	    	             
    	        		// The second request starts only from this success branch, so the two
    	        		// requests never overlap.
    	        		GetIdsBusiness();
    	        	}else{
    	        		Utility.LogPrefix("FaceBook SDK Response:token_for_business", "Error:"+(response == null ? null : response.getError()));
    	        		FailActivity();
    	        	}
    	        }
    	    }
    	);
    	request.executeAsync();
    }
    
    private void GetIdsBusiness(){
    	final String graphPath = "/me/";
    	Bundle parameters = new Bundle();
    	parameters.putString("fields", "ids_for_business");
    	GraphRequest request = new GraphRequest(
    	    accessToken,
    	    graphPath,
    	    parameters,          
    	    HttpMethod.GET,
    	    new GraphRequest.Callback() {
    	        public void onCompleted(GraphResponse response) {
    	        	
    	        	if( response != null && response.getError() == null){
    	        		Utility.LogPrefix("FaceBook SDK Response:ids_for_business", response.getJSONObject().toString());
	    	          
    	        		Parse("ids_for_business",response.getJSONObject());
	    	          
    	        		// Play8ID and Play8AppID may both be empty here when no business entry
    	        		// matched; they are passed on as they are.
    	        		switch(_FBType){
	    	        	
	    	        		case General:
	    	        			_Play8SDKController.SDKThirdPartyFB(Play8ThirdPartyFaceBookActivity.this, Play8ID, Play8AppID, GameID, GameAppID, TokenID);
	    	        			break;
	    	        		case Bind:
	    	        			// Binding also passes the controller's m_UID along with the
	    	        			// Facebook IDs.
	    	        			_Play8SDKController.SDKBindFB(Play8ThirdPartyFaceBookActivity.this, Play8ID, Play8AppID, GameID, GameAppID, TokenID, _Play8SDKController.m_UID);
	    	        			break;
	    	        	
	    	        		}
    	        	}
    	        	else
    	        	{
    	        		Utility.LogPrefix("FaceBook SDK Response:ids_for_business", "Error:"+(response == null ? null : response.getError()));
    	        		FailActivity();
    	        	}
    	        }
    	    }
    	);
    	request.executeAsync();
    }
    
    private void GetUsers(){
    	GraphRequest request = GraphRequest.newMeRequest(
    			accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                      JSONObject object,
                      GraphResponse response) {
                    	Utility.LogPrefix("FaceBook SDK Response:User", "name:"+object.optString("name"));
                    	Utility.LogPrefix("FaceBook SDK Response:User", "link:"+object.optString("link"));
                    	Utility.LogPrefix("FaceBook SDK Response:User", "id:"+object.optString("id"));
                    	Utility.LogPrefix("FaceBook SDK Response:User", "picture:"+object.optString("picture"));
                    }
                });
    	Bundle parameters = new Bundle();
    	parameters.putString("fields", "id,name,link,picture.type(square)");
    	request.setParameters(parameters);
    	request.executeAsync();
    }
    
    /**
     * Copies values from a Graph response into the fields, choosing by which request the response
     * came from. On a JSONException the trace is printed and the fields keep their earlier values,
     * so the request chain continues with them.
     */
    private void Parse(String fieldsFilter , JSONObject json){
    	
    	try {
			switch(fieldsFilter)
			{
				case "token_for_business":	
				
					TokenID = json.getString("token_for_business");
					GameID = json.getString("id");
					break;
				case "ids_for_business":
					
					JSONObject ids_for_business= json.getJSONObject("ids_for_business");
					JSONArray data = ids_for_business.getJSONArray("data");
										
					// The loop does not stop at a match, so the last matching entry wins. For
					// example, entries with app ids X and then Play8AppID set Play8ID to the
					// second entry's id.
					for(int i=0;i<data.length();i++){
						JSONObject app = data.getJSONObject(i).getJSONObject("app");
						if(app.getString("id").equals(Play8AppID)){
							Play8ID = data.getJSONObject(i).getString("id");
						}
					}
					
					//代表找不到
					if(Utility.isCheckStringEmptyOrNull(Play8ID)){
						// Clearing the app ID as well leaves both Play8 values empty together.
						Play8AppID = "";
					}
					
					break;
			
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    }
}
