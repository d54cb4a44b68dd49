// Stand-in for the Facebook SDK (a sign-in service; the real SDK's androidx dependencies are not served):
// the SDK's start, which keeps the application's context for the Graph requests, and its debug switch,
// which changes nothing here.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	static Context applicationContext;

	public static void sdkInitialize(Context context) {
		applicationContext = context;
	}

	public static void setIsDebugEnabled(boolean enabled) {
	}
}
