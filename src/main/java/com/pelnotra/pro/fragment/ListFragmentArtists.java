/*
 * Shows artists in a grid, reusing the albums grid layout, and opens a song list for the artist
 * the user taps. onAttach builds the adapter from the media artist query alone and creates the
 * list intent, and onCreateView binds that adapter to the grid. A tap copies the artist's name and
 * id, plus the search mode "artist", into the shared intent and starts ListActivity. Picker
 * results with request code 4101 and RESULT_OK are passed to the adapter's onArtistPicResult.
 */
package com.pelnotra.pro.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pelnotra.pro.ListActivity;
import com.pelnotra.pro.adapter.ArtistlistAdapter;
import com.pelnotra.pro.model.ArtistObj;
import com.pelnotra.pro.utils.MediaCollection;
import com.talsalix.musicalice.R;

public class ListFragmentArtists extends Fragment {
	
	private final String TAG = getClass().getSimpleName();
	
	private GridView artistsGrid;
	private ArtistlistAdapter mArtistlistAdapter;
	private MediaCollection collection;
	private Intent listIntent;
	
	public static final int IMAGE_PICKER_SELECT = 4101;
	
	private AdapterView.OnItemClickListener itemclick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			System.err.println("position "+position);
			// A GridView has no header rows, so the click position maps straight to the adapter
			// item.
			ArtistObj art = mArtistlistAdapter.getItem(position);
			listIntent.putExtra("title", art.getArtist());
			listIntent.putExtra("SearchBy", "artist");
			listIntent.putExtra("_id", art.get_id());
			startActivity(listIntent);
			
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.listfragment_albums,
				container, false);
		artistsGrid = (GridView) rootView.findViewById(R.id.gridView_);

		artistsGrid.setAdapter(mArtistlistAdapter);
		artistsGrid.setOnItemClickListener(itemclick);
		
		return rootView;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == IMAGE_PICKER_SELECT && resultCode == Activity.RESULT_OK) {
			// String.valueOf logs the text "null" when the result carries no data URI.
			Log.d(TAG, String.valueOf(data.getDataString()));
			mArtistlistAdapter.onArtistPicResult(data);
		}
		
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		collection = new MediaCollection();
		mArtistlistAdapter = new ArtistlistAdapter(activity, R.layout.artists_list_item, collection.makeArtistQuery(activity.getBaseContext()));
		listIntent = new Intent(activity.getBaseContext(), ListActivity.class);
	}

	@Override
	public void onDetach() {
		mArtistlistAdapter = null;
		// Unlike the albums fragment, this one also drops its grid reference here.
		artistsGrid = null;
		listIntent = null;
		collection = null;
		super.onDetach();
	}
}
