// Stand-in for the Facebook SDK (a sign-in service; the real SDK's androidx dependencies are not served):
// the SDK's start and debug switch, which change nothing here.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	public static void sdkInitialize(Context context) {
	}

	public static void setIsDebugEnabled(boolean enabled) {
	}
}
