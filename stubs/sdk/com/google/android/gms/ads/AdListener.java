// Stand-in for the AdMob SDK class com.google.android.gms.ads.AdListener, used when the real SDK
// is not available. It shows no ads.
package com.google.android.gms.ads;

public class AdListener {

	public AdListener() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLoaded() {
	}

}
