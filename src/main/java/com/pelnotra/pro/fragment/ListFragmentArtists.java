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
	
	private GridView SongsList_;
	private ArtistlistAdapter mArtistlistAdapter;
	private MediaCollection collaction;
	private Intent listIntent;
	
	/**
	 * Request code for the artist image picker, one below ListFragmentAlbums' 4102, so the two
	 * results stay apart.
	 */
	public static final int IMAGE_PICKER_SELECT = 4101;
	
	private AdapterView.OnItemClickListener itemclick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			
			System.err.println("position "+arg2);
			// The grid position is used directly as the adapter index.
			ArtistObj art = (ArtistObj) mArtistlistAdapter.getItem(arg2);
			listIntent.putExtra("title", art.getArtist());
			listIntent.putExtra("SearchBy", "artist");
			listIntent.putExtra("_id", art.get_id());
			startActivity(listIntent);
			
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// This reuses the albums grid layout; only R.id.gridView_ is read from it.
		View rootView = inflater.inflate(R.layout.listfragment_albums,
				container, false);
		SongsList_ = (GridView) rootView.findViewById(R.id.gridView_);

		SongsList_.setAdapter(mArtistlistAdapter);
		SongsList_.setOnItemClickListener(itemclick);
		
		return rootView;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == IMAGE_PICKER_SELECT && resultCode == Activity.RESULT_OK) {
			Log.d(TAG, String.valueOf(data.getDataString()));
			mArtistlistAdapter.onArtistPicResult(data);
		}
		
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		collaction = new MediaCollection();
		// The adapter is created in onAttach so that onCreateView, which runs later, can bind it
		// to the grid.
		mArtistlistAdapter = new ArtistlistAdapter(activity, R.layout.artists_list_item, collaction.makeArtistQuery(activity.getBaseContext()));
		listIntent = new Intent(activity.getBaseContext(), ListActivity.class);
	}

	@Override
	public void onDetach() {
		// The view, adapter and intent are released together; a new onAttach and onCreateView
		// rebuild them.
		mArtistlistAdapter = null;
		SongsList_ = null;
		listIntent = null;
		collaction = null;
		super.onDetach();
	}
}
