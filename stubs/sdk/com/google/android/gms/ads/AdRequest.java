// Stand-in for the AdMob SDK class com.google.android.gms.ads.AdRequest, used when the real SDK
// is not available. It shows no ads.
package com.google.android.gms.ads;

public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {

		public Builder() {
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}

}
