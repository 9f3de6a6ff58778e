// Stand-in for the StartApp SDK class com.startapp.android.publish.StartAppSDK, used when the
// real SDK is not available. It shows no ads.
package com.startapp.android.publish;

import android.app.Activity;

public class StartAppSDK {

	public static void init(Activity activity, String appId, boolean enabled) {
	}

}
