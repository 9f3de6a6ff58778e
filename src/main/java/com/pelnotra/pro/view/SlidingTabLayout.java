/*
 * Builds one inflated tab per adapter page inside a single horizontal LinearLayout strip and keeps
 * it in step with the pager through a page-change listener. Each scroll event records the page
 * position and fraction on the strip, which redraws its underline between the current tab and the
 * next. The same event scrolls the bar so the underline stays centred. The tab view layout, its
 * text view id and even distribution are read only while setViewPager builds the tabs, so they
 * must be set before it.
 */
package com.pelnotra.pro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab bar for a ViewPager: one tab per page, titled from the adapter's getPageTitle, with the
 * selected tab underlined in the indicator colour. The underline follows the page scroll.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	/**
	 * Layout inflated for every tab; read only in setViewPager.
	 */
	private int mTabViewLayoutId;
	/**
	 * Id of the TextView inside each inflated tab that receives the page title; the cast in
	 * setViewPager requires it to be a TextView.
	 */
	private int mTabViewTextViewId;
	/**
	 * When true, every tab gets width 0 and weight 1, so the strip splits its width equally among
	 * the tabs.
	 */
	private boolean mDistributeEvenly;
	private ViewPager mViewPager;
	private TabStrip mTabStrip;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// lets the strip stretch to the full width when the tabs are narrower than the view
		setFillViewport(true);
		mTabStrip = new TabStrip(context);
		addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public void setCustomTabView(int layoutResId, int textViewId) {
		mTabViewLayoutId = layoutResId;
		mTabViewTextViewId = textViewId;
	}

	public void setSelectedIndicatorColors(int... colors) {
		mTabStrip.colors = colors;
		mTabStrip.invalidate();
	}

	public void setDistributeEvenly(boolean distributeEvenly) {
		mDistributeEvenly = distributeEvenly;
	}

	public void setViewPager(ViewPager viewPager) {
		// Clears tabs from an earlier pager so a second call does not append a second set.
		mTabStrip.removeAllViews();
		mViewPager = viewPager;
		viewPager.addOnPageChangeListener(new PageListener());

		PagerAdapter adapter = viewPager.getAdapter();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < adapter.getCount(); i++) {
			// Copied to a final local so each click listener keeps its own index rather than the
			// loop variable.
			final int position = i;
			// Inflating with the strip as parent but without attaching gives the view
			// LinearLayout.LayoutParams, which the cast below relies on.
			View tabView = inflater.inflate(mTabViewLayoutId, mTabStrip, false);
			TextView tabTitle = (TextView) tabView.findViewById(mTabViewTextViewId);
			tabTitle.setText(adapter.getPageTitle(i));
			if (mDistributeEvenly) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
				lp.width = 0;
				lp.weight = 1;
			}
			tabView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			mTabStrip.addView(tabView);
		}
		// Marks the pager's current page before any page event arrives, so a pager opened on page
		// 3 shows tab 3 selected at once.
		selectTab(viewPager.getCurrentItem(), 0f);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Tab positions and this view's width are known only after layout, so centring is redone
		// whenever the bounds change.
		if (changed && mViewPager != null)
			scrollToTab(mViewPager.getCurrentItem(), 0f);
	}

	private void selectTab(int position, float offset) {
		mTabStrip.selectedPosition = position;
		mTabStrip.selectionOffset = offset;
		// Sets the selected state on the current tab only and clears it on the rest, so
		// state-based tab backgrounds follow the page.
		for (int i = 0; i < mTabStrip.getChildCount(); i++)
			mTabStrip.getChildAt(i).setSelected(i == position);
		mTabStrip.invalidate();
	}

	// keeps the tab (plus the scroll offset towards the next one) centred when it can be
	private void scrollToTab(int position, float offset) {
		View tab = mTabStrip.getChildAt(position);
		if (tab == null)
			return;
		// Example: tab left 300, width 100, offset 0.5, view width 400 gives x = 300 + 50 - 150 =
		// 200; scrollTo clamps values outside the scroll range.
		int x = tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2;
		scrollTo(x, 0);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {
		private int mScrollState;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			selectTab(position, positionOffset);
			scrollToTab(position, positionOffset);
		}

		@Override
		public void onPageSelected(int position) {
			// while dragging, onPageScrolled already moves the selection
			if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
				selectTab(position, 0f);
				scrollToTab(position, 0f);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			mScrollState = state;
		}
	}

	private static class TabStrip extends LinearLayout {
		int[] colors = { 0xFF33B5E5 };
		int selectedPosition;
		float selectionOffset;
		private final Paint mPaint = new Paint();
		private final int mThickness;

		TabStrip(Context context) {
			super(context);
			// LinearLayout skips onDraw when it has no background; turning this off lets the
			// underline be painted.
			setWillNotDraw(false);
			// Three density-independent pixels, e.g. 6 px at density 2.
			mThickness = (int) (3 * getResources().getDisplayMetrics().density);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			View selected = getChildAt(selectedPosition);
			if (selected == null)
				return;
			float left = selected.getLeft();
			float right = selected.getRight();
			View next = getChildAt(selectedPosition + 1);
			if (selectionOffset > 0f && next != null) {
				// Slides both edges towards the next tab; with left 0, right 100, next 100..250
				// and offset 0.4 the bar spans 40..160.
				left += selectionOffset * (next.getLeft() - left);
				right += selectionOffset * (next.getRight() - right);
			}
			// Colours cycle by tab index: with three colours, tab 4 uses colors[1].
			mPaint.setColor(colors[selectedPosition % colors.length]);
			canvas.drawRect(left, getHeight() - mThickness, right, getHeight(), mPaint);
		}
	}

}
