/*
 * Lists playlists stored in the local database, opens the songs of a playlist the user taps, and
 * lets the user create a new playlist from an options menu item. The adapter is rebuilt from the
 * database in every onResume, so changes made while the fragment was hidden appear on return. The
 * menu item opens a dialog whose Ok button saves a trimmed, non-empty name. After a short delay it
 * rebuilds the adapter from the database. Taps fill the reused list intent with the playlist's
 * value and id and the search mode "playlist".
 */
package com.pelnotra.pro.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelnotra.pro.ListActivity;
import com.pelnotra.pro.adapter.PlaylistAdapter;
import com.pelnotra.pro.db.DbAdapter;
import com.pelnotra.pro.model.PlayListObj;
import com.talsalix.musicalice.R;

public class ListFragmentPlaylists extends Fragment {

	private ListView playlistsList;
	private PlaylistAdapter mPlaylistAdapter;
	private Intent listIntent;
	private DbAdapter dbAdapter;
	
	private AdapterView.OnItemClickListener itemclick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			PlayListObj playlist = mPlaylistAdapter.getItem(position);
			System.err.println("position " + playlist);
			listIntent.putExtra("title", playlist.get_value());
			listIntent.putExtra("SearchBy", "playlist");
			listIntent.putExtra("_id", playlist.get_id());
			startActivity(listIntent);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
		// invoked.
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.listfragment_songs,
				container, false);
		playlistsList = (ListView) rootView
				.findViewById(R.id.search_result_listView);
		playlistsList.setOnItemClickListener(itemclick);

		return rootView;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		if (menu != null) {
			try {
				MenuItem item = menu.findItem(R.id.action_add_playlist);
				// If the menu has no such item, findItem returns null and the resulting exception
				// is swallowed.
				item.setVisible(true);
			}catch (NullPointerException e) {
			}
			
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// Only the add-playlist item is handled here; any other item goes to the superclass, and
		// its result is returned.
		switch (item.getItemId()) {

		case R.id.action_add_playlist:
			ShowCreateplaylist();
			handled = true;
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		dbAdapter = new DbAdapter(activity.getBaseContext());
		listIntent = new Intent(activity.getBaseContext(), ListActivity.class);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// onResume runs after onCreateView, so playlistsList exists here; rebuilding at this point
		// keeps the list current after returning from ListActivity.
		mPlaylistAdapter = new PlaylistAdapter(getActivity(),
				R.layout.playlists_list_item, dbAdapter.PlayLists());
		playlistsList.setAdapter(mPlaylistAdapter);
	}

	@Override
	public void onDetach() {
		mPlaylistAdapter = null;
		listIntent = null;
		super.onDetach();
	}

	/**
	 * Created when the fragment is constructed, so it posts to that thread's looper.
	 */
	private Handler mHandler = new Handler();

	private void ShowCreateplaylist() {
		final EditText textfield = new EditText(getActivity());
		textfield.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		textfield.setSingleLine(true);
		AlertDialog alert = new AlertDialog.Builder(getActivity())
				.setTitle("Create Playlist")
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Trimming turns a name made only of spaces into an empty string, which
						// creates nothing; the dialog still closes, because AlertDialog buttons
						// dismiss it.
						String name = textfield.getText().toString().trim();
						if (name.length() > 0) {
							dbAdapter.CreatePlayList(name);
							// The reload runs 50 ms after CreatePlayList, on mHandler's thread.
							mHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									// The old adapter is emptied, then replaced by one built from
									// a fresh PlayLists() read taken after CreatePlayList.
									mPlaylistAdapter.clear();
									mPlaylistAdapter = new PlaylistAdapter(
											getActivity(),
											R.layout.playlists_list_item,
											dbAdapter.PlayLists());
									mPlaylistAdapter.notifyDataSetChanged();
									playlistsList.setAdapter(mPlaylistAdapter);
								}
							}, 50);

							dialog.dismiss();
						}
					}
				}).create();
		// Adds the text field with spacing of 10, 1, 10 and 10 pixels on the left, top, right and
		// bottom.
		alert.setView(textfield, 10, 1, 10, 10);

		alert.show();
	}
}
