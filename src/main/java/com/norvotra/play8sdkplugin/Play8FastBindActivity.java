/*
 * Shows the fast-bind screen. It prepares the controller's SDK data, scales the layout to the
 * screen, and then waits for one of two buttons. The Facebook button opens
 * Play8ThirdPartyFaceBookActivity with FBType set to Bind, and the back button closes the SDK
 * through the shared controller.
 */
package com.norvotra.play8sdkplugin;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.norvotra.lib.Play8SDKController;
import com.norvotra.lib.UIAutoSize;
import com.norvotra.lib.Utility;

public class Play8FastBindActivity extends Activity 
{
	
	Play8SDKController _Play8SDKController;
	LinearLayout LayoutMain;
	Resources res;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play8_activity_fast_bind);
		
		res = getResources();
		
		//Controller
		_Play8SDKController = Play8SDKController.GetInstance();
		
		//取得預設的Layout區域
		_Play8SDKController.InitSDKData(this);
		
		LayoutMain = findViewById(R.id.LayoutMain);
		
		//等比例自動縮放UI大小
		int imageRate = (int) UIAutoSize.AdaptiveLayoutSize(this, LayoutMain);
		// The scale from AdaptiveLayoutSize is truncated to an int before it is passed on, so any
		// fractional part is dropped.
		UIAutoSize.AdaptiveUISize(this, LayoutMain, imageRate); 

		findViewById(R.id.FastBind_BtnFB).setOnClickListener(OnFastBind_BtnFB);
		findViewById(R.id.FastBind_BtnBack).setOnClickListener(OnFastBind_BtnBack);
		
	}
	
	private View.OnClickListener OnFastBind_BtnFB = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			//切換到Play8ThirdPartyFaceBookActivity
			Bundle bundle = new Bundle();
			bundle.putSerializable("FBType", Play8SDKController.FBType.Bind);
			Utility.ChangeActivity(Play8FastBindActivity.this, Play8ThirdPartyFaceBookActivity.class, bundle);
		}
	};
	
	private View.OnClickListener OnFastBind_BtnBack = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			_Play8SDKController.CloseSDK();
		}
	};
	
	/**
	 * The system Back key is ignored; the screen is left only through the two buttons.
	 */
	@Override
    public void onBackPressed() 
    {
    	//do net forward
        return;
    }
	
}
