/*
 * Hosts the SDK's sign-in screen, which holds three panels (login, register, forgotten password)
 * that onCreate registers in the shared Play8SDKController's layouts map so ChangeLayout can swap
 * between them. Button listeners first validate the form fields locally, showing a toast for the
 * first problem found. Only then do they hand the values to controller calls or start the Facebook
 * or Google activity. The remember-password choice lives in the "Play8SDK" shared preferences,
 * which onCreate must open before InitUI reads them. The rules checkbox gates every login path,
 * including the fast, Facebook and Google buttons.
 */
package com.norvotra.play8sdkplugin;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norvotra.lib.Play8SDKController;
import com.norvotra.lib.UIAutoSize;
import com.norvotra.lib.Utility;

public class Play8MainActivity extends Activity
{
	/**
	 * Controller returned by GetInstance; it owns the panel map, the close call and the main
	 * listener that the handlers below use.
	 */
	Play8SDKController _Play8SDKController;
	LinearLayout LayoutMain;

	/**
	 * Set in onCreate and used by the handlers to read string resources such as the game ID, the
	 * forget URL and the toast texts.
	 */
	Resources res;
	/////////////////////////////////// Activity Layout ///////////////////////////////////

	//-------------------------- Login --------------------------
	EditText _Login_InputEmail;
	EditText _Login_InputPassword;
	CheckBox _Login_CheckRememberPassword;
	CheckBox _Login_CheckRule;
	CheckBox _Login_CheckShowPassword;
	/**
	 * Back on the login panel closes the SDK through the controller instead of switching to
	 * another panel.
	 */
	private View.OnClickListener OnLogin_BtnBack = new View.OnClickListener() 
	{
        public void onClick(View v) 
		{ 
			_Play8SDKController.CloseSDK();
        };
    };
	private View.OnClickListener OnLogin_BtnLogin = new View.OnClickListener() 
	{
        public void onClick(View v) 
		{ 
			if(CheckLogin()){
				// Sends the typed email and password with the "check" action and the game ID from
				// resources, only after CheckLogin has passed.
				_Play8SDKController.SDKAccountValidate("check", res.getString(R.string.Play8ApiGameID), _Login_InputEmail.getText().toString(), _Login_InputPassword.getText().toString());
			}
        };
    };
	private View.OnClickListener OnLogin_BtnRegister = new View.OnClickListener() 
	{
        public void onClick(View v) 
		{ 
			_Play8SDKController.ChangeLayout(Play8SDKController.LayoutType.Register);
        };
    };
	private View.OnClickListener OnLogin_BtnForgetPassword = new View.OnClickListener() 
	{
        public void onClick(View v) 
		{ 
			_Play8SDKController.ChangeLayout(Play8SDKController.LayoutType.Forget);
        };
    };
	private View.OnClickListener OnLogin_BtnFast = new View.OnClickListener() 
	{
        public void onClick(View v) 
		{ 
			if(CheckLoginThird()){				
				// Reports success to the host's main listener with "-1" for both string arguments,
				// then closes the SDK.
				_Play8SDKController.m_MainListen.onFastListen(true, "-1", "-1");
				_Play8SDKController.CloseSDK();
			}
        };
    };
	private View.OnClickListener OnLogin_BtnFB = new View.OnClickListener() 
	{
        public void onClick(View v) 
		{ 
			if(CheckLoginThird()){
				Bundle data = new Bundle();
				// The Facebook activity reads this extra to choose its final controller call;
				// General picks the third-party login rather than account binding.
				data.putSerializable("FBType", Play8SDKController.FBType.General);
				Utility.ChangeActivity(Play8MainActivity.this, Play8ThirdPartyFaceBookActivity.class, data);			
			}
        };
    };
	private View.OnClickListener OnLogin_BtnGoogle = new View.OnClickListener() 
	{
        public void onClick(View v) 
		{ 
			if(CheckLoginThird()){
				Utility.ChangeActivity(Play8MainActivity.this, Play8ThirdPartyGoogleActivity.class, null);
			}
        };
    };
	private CompoundButton.OnCheckedChangeListener OnLogin_CheckRememberPassword = new CompoundButton.OnCheckedChangeListener()
	{
		public void onCheckedChanged(CompoundButton _checkboxButton, boolean isChecked) 
		{
			// Stores the checkbox state on every toggle, so InitUI can restore it the next time
			// the screen is created.
			Utility.Preferences.Set("Login_CheckRememberPassword",isChecked);
		};
	};
	private CompoundButton.OnCheckedChangeListener OnLogin_CheckShowPassword = new CompoundButton.OnCheckedChangeListener()
	{
		public void onCheckedChanged(CompoundButton _checkboxButton, boolean isChecked) 
		{
			 // 如果选中，显示密码  
			if(isChecked){
				// HideReturnsTransformationMethod shows the password characters as plain text.
				_Login_InputPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {  
            	// 否则隐藏密码  
            	_Login_InputPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
			
			// Swapping the transformation method moves the cursor, so it is put back after the
			// last character.
			_Login_InputPassword.setSelection(_Login_InputPassword.getText().length());
		};
	};
	
	//-------------------------- Register --------------------------
	private View.OnClickListener OnRegister_BtnBack = new View.OnClickListener() 
	{
        public void onClick(View v) 
		{ 
			_Play8SDKController.ChangeLayout(Play8SDKController.LayoutType.Login);
        };
    };
	private View.OnClickListener OnRegister_BtnRegister = new View.OnClickListener() 
	{
        public void onClick(View v) 
		{ 
			if(CheckRegister()){
				// Sends the confirm field as the password. CheckRegister has already required it
				// to equal the password field, so both hold the same value.
				_Play8SDKController.SDKRegisterPlay8("create", res.getString(R.string.Play8ApiGameID),_Register_InputEmail.getText().toString(),_Register_InputPassConfirm.getText().toString());
			}
        };
    };
	CheckBox _Register_CheckRule;
	EditText _Register_InputEmail;
	EditText _Register_InputPassword;
	EditText _Register_InputPassConfirm;
	
	//-------------------------- Forget --------------------------
	private View.OnClickListener OnForget_BtnSearch = new View.OnClickListener() 
	{
        public void onClick(View v) 
		{ 
			// Password recovery opens the configured URL in a browser; nothing goes through the
			// controller.
			Utility.OpenBrowser(Play8MainActivity.this,res.getString(R.string.Play8ForgetUrl));
        };
    };
	private View.OnClickListener OnForget_BtnBack = new View.OnClickListener() 
	{
        public void onClick(View v) 
		{ 
			_Play8SDKController.ChangeLayout(Play8SDKController.LayoutType.Login);
        };
    };
	
	/////////////////////////////////// Other ///////////////////////////////////
	
	private void InitUI(){
		//defalut
		boolean CheckRememberPassword = Utility.preferences.getBoolean("Login_CheckRememberPassword", false);
		// Defaults to false when nothing is stored yet, so on a first run both login fields stay
		// empty.
		_Login_CheckRememberPassword.setChecked(CheckRememberPassword);		
		
		if(CheckRememberPassword){
			// Restores the email and password saved under these keys; a missing key gives an empty
			// string.
			_Login_InputEmail.setText(Utility.preferences.getString("Login_InputEmail", ""));
			_Login_InputPassword.setText(Utility.preferences.getString("Login_InputPassword", ""));
		}
		// The rules box always starts unchecked, so the user must tick it again each time the
		// screen is created.
		_Login_CheckRule.setChecked(false);
	}
	
	/**
	 * Checks run in order and stop at the first failure, which alone gets a toast: empty email,
	 * email format, password length, then the rules box. Length must be 6 to 32 inclusive. A
	 * 5-character password shows PwdLimit, while 6 or 32 characters pass.
	 */
	private boolean CheckLogin(){
		boolean isLogin = false;
		
		if("".equals(_Login_InputEmail.getText().toString())){
			Utility.ShowToast(this,res.getString(R.string.play8_message_EmailEmpty));
		}
		else if(!Utility.isCheckEmail(_Login_InputEmail.getText().toString())){
			Utility.ShowToast(this,res.getString(R.string.play8_message_EmailWrong));
		}
		else if(_Login_InputPassword.getText().toString().length() < 6 || _Login_InputPassword.getText().toString().length() > 32){
			Utility.ShowToast(this,res.getString(R.string.play8_message_PwdLimit));
		}
		else if(!_Login_CheckRule.isChecked()){
			Utility.ShowToast(this,res.getString(R.string.play8_message_CheckRule));
		}
		else{
			isLogin = true;
		}
		
		return isLogin;
	}
	
	/**
	 * Only the rules box is checked for the fast, Facebook and Google buttons, since those send no
	 * typed email or password.
	 */
	private boolean CheckLoginThird(){
		boolean isLogin = false;
		
		if(!_Login_CheckRule.isChecked()){
			Utility.ShowToast(this,res.getString(R.string.play8_message_CheckRule));
		}
		else{
			isLogin = true;
		}
		
		return isLogin;
	}
	
	/**
	 * Same order as CheckLogin, plus two password steps. Each field must be 6 to 32 characters
	 * (PwdLimit for the first, PwdConfLimit for the confirm), and then they must match exactly.
	 * For example, "abcdef" and "abcdeg" pass both length checks but fail with PwdNotSame.
	 */
	private boolean CheckRegister(){
		boolean isRegister = false;
		String Password = _Register_InputPassword.getText().toString();
		String PasswordConfirm = _Register_InputPassConfirm.getText().toString();
		
		if("".equals(_Register_InputEmail.getText().toString())){
			Utility.ShowToast(this,res.getString(R.string.play8_message_EmailEmpty));
		}
		else if(!Utility.isCheckEmail(_Register_InputEmail.getText().toString())){
			Utility.ShowToast(this,res.getString(R.string.play8_message_EmailWrong));
		}
		else if(Password.length() < 6 || Password.length() > 32){
			Utility.ShowToast(this,res.getString(R.string.play8_message_PwdLimit));
		}
		else if(PasswordConfirm.length() < 6 || PasswordConfirm.length() > 32){
			Utility.ShowToast(this,res.getString(R.string.play8_message_PwdConfLimit));
		}
		else if(!Password.equals(PasswordConfirm)){
			Utility.ShowToast(this,res.getString(R.string.play8_message_PwdNotSame));
		}
		else if(!_Register_CheckRule.isChecked()){
			Utility.ShowToast(this,res.getString(R.string.play8_message_CheckRule));
		}		
		else{
			isRegister = true;
		}
		
		return isRegister;
	}
	
	/////////////////////////////////// Oveeride ///////////////////////////////////
	
	@Override
    public void onBackPressed() 
    {
          
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play8_activity_main);
		_Play8SDKController = Play8SDKController.GetInstance();
		// InitSDKData receives this activity before any panel is registered or switched.
		_Play8SDKController.InitSDKData(this);

		res = getResources();
		LayoutMain = findViewById(R.id.LayoutMain);

		//layout 控管
		_Play8SDKController.layouts.clear();
		_Play8SDKController.layouts.put(Play8SDKController.LayoutType.Login, findViewById(R.id.LayoutLogin));
		_Play8SDKController.layouts.put(Play8SDKController.LayoutType.Register, findViewById(R.id.LayoutRegister));
		_Play8SDKController.layouts.put(Play8SDKController.LayoutType.Forget, findViewById(R.id.LayoutForget));
		_Play8SDKController.ChangeLayout(Play8SDKController.LayoutType.Login);		
		
		// Adapts the whole LayoutMain tree to the size that AdaptiveLayoutSize computes for it.
		UIAutoSize.AdaptiveUISize(this, LayoutMain, UIAutoSize.AdaptiveLayoutSize(this, LayoutMain));

		//login
		_Login_InputEmail = findViewById(R.id.Login_InputEmail);
		_Login_InputPassword = findViewById(R.id.Login_InputPassword);
		_Login_CheckRememberPassword = findViewById(R.id.Login_CheckRememberPassword);
		_Login_CheckRememberPassword.setOnCheckedChangeListener(OnLogin_CheckRememberPassword);
		_Login_CheckRule = findViewById(R.id.Login_CheckRule);

		_Login_CheckShowPassword = findViewById(R.id.Login_CheckShowPassword);
		_Login_CheckShowPassword.setOnCheckedChangeListener(OnLogin_CheckShowPassword);
		
		findViewById(R.id.Login_BtnBack).setOnClickListener(OnLogin_BtnBack);
		findViewById(R.id.Login_BtnLogin).setOnClickListener(OnLogin_BtnLogin);
        findViewById(R.id.Login_BtnRegister).setOnClickListener(OnLogin_BtnRegister);
		findViewById(R.id.Login_BtnForgetPassword).setOnClickListener(OnLogin_BtnForgetPassword);
		findViewById(R.id.Login_BtnFast).setOnClickListener(OnLogin_BtnFast);
		findViewById(R.id.Login_BtnFB).setOnClickListener(OnLogin_BtnFB);
		findViewById(R.id.Login_BtnGoogle).setOnClickListener(OnLogin_BtnGoogle);
		
		//register
		findViewById(R.id.Register_BtnBack).setOnClickListener(OnRegister_BtnBack);
		_Register_CheckRule = findViewById(R.id.Register_CheckRule);
		_Register_InputEmail = findViewById(R.id.Register_InputEmail);
		_Register_InputPassword = findViewById(R.id.Register_InputPassword);
		_Register_InputPassConfirm = findViewById(R.id.Register_InputPassConfirm);
		findViewById(R.id.Register_BtnRegister).setOnClickListener(OnRegister_BtnRegister);
		
		//forget
		findViewById(R.id.Forget_BtnSearch).setOnClickListener(OnForget_BtnSearch);
		findViewById(R.id.Forget_BtnBack).setOnClickListener(OnForget_BtnBack);

		// Opened here, before InitUI, because InitUI reads Utility.preferences; the editor is kept
		// alongside it for later writes.
		Utility.preferences = getSharedPreferences("Play8SDK", MODE_PRIVATE);  //讀寫權限 
		Utility.preferencesEditor = Utility.preferences.edit();  //取得編輯器
		
		// Must come after the view lookups and the preferences setup above, since it uses both.
		InitUI();
	}
}
