// Stand-in for the StartApp SDK class com.startapp.android.publish.StartAppAd, used when the
// real SDK is not available. It shows no ads (no splash).
package com.startapp.android.publish;

import android.app.Activity;
import android.os.Bundle;

public class StartAppAd {

	public static void showSplash(Activity activity, Bundle savedInstanceState) {
	}

}
