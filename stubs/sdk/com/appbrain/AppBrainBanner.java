// Stand-in for the AppBrain SDK class com.appbrain.AppBrainBanner, used when the real SDK is not
// available. It shows no ads: an empty banner-sized view.
package com.appbrain;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AppBrainBanner extends View {

	public AppBrainBanner(Context context) {
		super(context);
	}

	public AppBrainBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void requestAd() {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (50 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

}
