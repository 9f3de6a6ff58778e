/*
 * Shows one ad slot holding an AdMob banner and an AppBrain banner from the same layout, and
 * decides which of the two is visible. onCreateView looks up both views. onActivityCreated then
 * requests both ads and hides the AdMob view, and the listener reveals one banner or the other
 * depending on how the AdMob load ends. The pause, resume and destroy callbacks are passed on to
 * the AdMob view.
 */
package com.pelnotra.pro.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.appbrain.AppBrainBanner;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.talsalix.musicalice.R;

public class AdFragment extends Fragment{
	
	private AppBrainBanner appbrainAdView;
	private AdView admobAdView;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so both view fields are already set here.
		appbrainAdView.requestAd();
		admobAdView.setAdListener(adListener);
		AdRequest adRequest = new AdRequest.Builder().build();
		admobAdView.loadAd(adRequest);
		// Hidden right after loadAd is called; only the listener's callbacks make a banner visible
		// afterwards.
		admobAdView.setVisibility(View.GONE);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_ad, container, false);
		admobAdView = (AdView) rootView.findViewById(R.id.admobadView);
		appbrainAdView = (AppBrainBanner) rootView.findViewById(R.id.appbrainadView);
		
		return rootView;
	}
	
	@Override
	public void onPause() {
		if (admobAdView != null) {
			admobAdView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (admobAdView != null) {
			admobAdView.resume();
		}
	}

	@Override
	public void onDestroy() {
		if (admobAdView != null) {
			admobAdView.destroy();
		}
		super.onDestroy();
	}
	
	// Falls back to the AppBrain banner; switches to AdMob 30 seconds after it has loaded
	private AdListener adListener = new AdListener() {
		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
			appbrainAdView.setVisibility(View.VISIBLE);
		};
		
		public void onAdLoaded() {
			super.onAdLoaded();
			// The Handler posts to the current thread's looper, and the swap waits 30000 ms, that
			// is 30 s.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					System.err.println("after 30 second ads switched!!!");
					appbrainAdView.setVisibility(View.GONE);
					admobAdView.setVisibility(View.VISIBLE);
					
				}
			}, 30000);
		};
	};
	

}
