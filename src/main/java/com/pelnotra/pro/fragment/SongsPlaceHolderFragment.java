/*
 * Hosts six song-library list fragments in a ViewPager with sliding tabs and opens on the tab
 * index given to the constructor. The pages are created in a field initializer, so each host
 * instance gets its own set. onAttach passes them to SongsPlaceHolderAdapter together with the tab
 * titles, and onCreateView binds that adapter to the pager and the tab strip. Image-picker results
 * with the album or artist request codes are forwarded to the page currently shown.
 */
package com.pelnotra.pro.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnotra.pro.adapter.SongsPlaceHolderAdapter;
import com.pelnotra.pro.view.SlidingTabLayout;
import com.talsalix.musicalice.R;

public class SongsPlaceHolderFragment extends Fragment
{
	private String TAG = SongsPlaceHolderFragment.class.getSimpleName();
	private ViewPager mViewPager;
	private SongsPlaceHolderAdapter mSongsPlaceHolderAdapter;
	private int tabindex = 0;
	
	private Fragment fragment_arr[] =
			{
					new ListFragmentSongs(), new ListFragmentFolders(), new ListFragmentAlbums(), 
					new ListFragmentArtists(), new ListFragmentLibrary(), new ListFragmentPlaylists()
			};
	/** Used when the system restores the fragment; the first tab is shown. */
	public SongsPlaceHolderFragment()
	{
		this(0);
	}

	public SongsPlaceHolderFragment(int tab)
	{
		System.out.println("SongsPlaceHolderFragment tab " + tab);
		// Read only in onCreateView, where it selects the first page shown.
		tabindex = tab;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_songsplaceholder, container, false);

		mViewPager = (ViewPager) rootView.findViewById(R.id.songsplacepager);
		// The adapter is set before setCurrentItem so the pager has pages to select.
		mViewPager.setAdapter(mSongsPlaceHolderAdapter);
		mViewPager.setCurrentItem(tabindex);
		SlidingTabLayout mTabs = (SlidingTabLayout) rootView.findViewById(R.id.tabs);
		mTabs.setCustomTabView(R.layout.tab_textview, R.id.tab_layout_textview);
		mTabs.setSelectedIndicatorColors(getResources().getColor(R.color.tabs_indicator_color));
		mTabs.setDistributeEvenly(true);
		// Linked last, after the pager has its adapter and page, so the tabs are built from that
		// adapter and the selected page.
		mTabs.setViewPager(mViewPager);
		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results for the two image-picker codes are forwarded; every other result
		// stops at super.
		if ((requestCode == ListFragmentAlbums.IMAGE_PICKER_SELECT || requestCode == ListFragmentArtists.IMAGE_PICKER_SELECT) && resultCode == Activity.RESULT_OK)
		{
			Log.d(TAG, String.valueOf(data.getDataString()));
			Log.d(TAG, "getCurrentItem "+mViewPager.getCurrentItem());
			
			// forward the result to the page currently shown
			Fragment currentPage = mSongsPlaceHolderAdapter.getItem(mViewPager.getCurrentItem());
			if(currentPage != null)
			{
				currentPage.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Uses the child fragment manager, so the pages belong to this fragment rather than to the
		// activity.
		mSongsPlaceHolderAdapter = new SongsPlaceHolderAdapter(getChildFragmentManager(), activity.getResources().getStringArray(R.array.tab_list),fragment_arr);
	}

	@Override
	public void onDetach()
	{
		// Cleared on detach; onAttach builds a new adapter the next time the fragment is attached.
		mSongsPlaceHolderAdapter = null;
		super.onDetach();
	}
}
