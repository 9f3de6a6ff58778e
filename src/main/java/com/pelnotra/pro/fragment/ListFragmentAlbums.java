/*
 * Shows albums in a grid and opens a song list for the album the user taps. onAttach builds the
 * adapter from the media album query plus a record from the local database. onCreateView, which
 * the framework calls after onAttach, binds that adapter to the grid. A tap puts the album's
 * title, the search mode "album" and its id into a shared intent and starts ListActivity.
 * Image-picker results with request code 4102 and RESULT_OK go to the adapter's onAlbumPicResult.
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
import com.pelnotra.pro.adapter.AlbumlistAdapter;
import com.pelnotra.pro.db.DbAdapter;
import com.pelnotra.pro.model.AlbumObj;
import com.pelnotra.pro.utils.MediaCollection;
import com.talsalix.musicalice.R;

public class ListFragmentAlbums extends Fragment {
	
	private final String TAG = getClass().getSimpleName();
	
	private GridView albumsGrid;
	private AlbumlistAdapter mAlbumlistAdapter;
	private MediaCollection collection;
	private Intent listIntent;
	private DbAdapter dbAdapter;
	
	/**
	 * Request code tested in onActivityResult; it is kept distinct from the artists fragment's
	 * 4101.
	 */
	public static final int IMAGE_PICKER_SELECT = 4102;
	
	private AdapterView.OnItemClickListener itemclick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			AlbumObj alb = mAlbumlistAdapter.getItem(position);
			System.err.println("position "+position+" album "+alb);
			// The same Intent is reused for every tap; putExtra overwrites all three keys, so no
			// value from an earlier tap remains.
			listIntent.putExtra("title", alb.getAlbum());
			listIntent.putExtra("SearchBy", "album");
			listIntent.putExtra("_id", alb.get_id());
			startActivity(listIntent);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.listfragment_albums,
				container, false);
		albumsGrid = (GridView) rootView.findViewById(R.id.gridView_);

		albumsGrid.setAdapter(mAlbumlistAdapter);
		albumsGrid.setOnItemClickListener(itemclick);
		
		return rootView;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == IMAGE_PICKER_SELECT && resultCode == Activity.RESULT_OK) {
			Log.d(TAG, TAG+" : "+data.getDataString());
			mAlbumlistAdapter.onAlbumPicResult(data);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		collection = new MediaCollection();
		dbAdapter = new DbAdapter(activity.getBaseContext());
		
		mAlbumlistAdapter = new AlbumlistAdapter(activity, R.layout.albums_list_item, collection.makeAlbumQuery(activity.getBaseContext()));
		// The database's album record is added to the queried albums before any view is bound to
		// the adapter.
		mAlbumlistAdapter.add(dbAdapter.AlbumRecord());
		listIntent = new Intent(activity.getBaseContext(), ListActivity.class);
	}

	@Override
	public void onDetach() {
		// Drops the references made in onAttach; the next attach builds them again.
		mAlbumlistAdapter = null;
		listIntent = null;
		collection = null;
		super.onDetach();
	}
}
