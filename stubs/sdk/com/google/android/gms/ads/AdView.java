// Stand-in for the AdMob SDK class com.google.android.gms.ads.AdView, used when the real SDK is
// not available. It shows no ads: every load is reported as failed, so callers fall back to
// their other banner.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	private AdListener mAdListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	// the failure is reported later on the main thread, as a network load would be
	public void loadAd(AdRequest request) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mAdListener != null)
					mAdListener.onAdFailedToLoad(0);
			}
		});
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (50 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

}
