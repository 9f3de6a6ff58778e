/*
 * Lists downloaded songs from the local database, plays the tapped song through PlayerService, and
 * marks whichever song the service reports as current. onAttach loads the songs and builds the
 * adapter, and onCreateView binds it to the list. A tap first rewrites the recent playlist with
 * that same song list, then sends the tap position as "index" with the "playsong" command. While
 * the fragment is resumed, a broadcast receiver listens for service updates and moves the
 * adapter's current-song mark when the song id changes.
 */
package com.pelnotra.pro.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelnotra.pro.adapter.LibraryAdapter;
import com.pelnotra.pro.db.DbAdapter;
import com.pelnotra.pro.model.SongsObj;
import com.pelnotra.pro.service.PlayerService;
import com.pelnotra.pro.utils.AppSession;
import com.pelnotra.pro.utils.StaticVariable;
import com.talsalix.musicalice.R;

import java.util.ArrayList;

public class ListFragmentLibrary extends Fragment {

	private ListView songsList;
	private LibraryAdapter mLibraryAdapter;
	private DbAdapter dbAdapter;
	private AppSession session;
	/**
	 * This empty list is replaced in onAttach by the database result.
	 */
	private ArrayList<SongsObj> songs = new ArrayList<SongsObj>();

	private AdapterView.OnItemClickListener itemclick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			System.err.println("position " + position);

			// The recent playlist is reset to songs, the same list the adapter shows, so "index" is
			// a position in that list. Long.parseLong throws NumberFormatException if the stored
			// key is not numeric.
			dbAdapter.ResetRecentPlaylist(Long.parseLong(session.Get_key(session.Player_recent_id)), songs);

			// startService sends a new intent on each call, whether or not the service is already
			// running.
			Intent intent = new Intent(getActivity().getBaseContext(), PlayerService.class);
			intent.putExtra("Key", "playsong");
			intent.putExtra("index", position);
			getActivity().startService(intent);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.listfragment_library,
				container, false);

		songsList = (ListView) rootView
				.findViewById(R.id.search_result_listView);

		songsList.setAdapter(mLibraryAdapter);
		songsList.setOnItemClickListener(itemclick);

		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		dbAdapter = new DbAdapter(activity.getBaseContext());
		// songs is shared with the adapter; a click position indexes both.
		songs = dbAdapter.DownloadedRecord();
		mLibraryAdapter = new LibraryAdapter(activity,
				R.layout.songs_list_item, songs);

		// Created after the adapter, but before any click can happen, because clicks need the view
		// that onCreateView builds after onAttach.
		session = new AppSession(activity.getBaseContext());
	}

	/**
	 * Field initializers run when the fragment is constructed, so the filter and receiver exist
	 * before the first onResume.
	 */
	private IntentFilter intFilt = new IntentFilter(
			"musicplayerpro_action_for_service_activity");
	private LocalBroadCastReciever localreciever = new LocalBroadCastReciever();
	private final String TAG = getClass().getSimpleName();

	@Override
	public void onPause() {
		super.onPause();
		Log.e(TAG,"onPause unregisterReceiver......");
		// Unregisters the same instance that onResume registered, which keeps it registered only
		// while the fragment is resumed; unregistering a receiver that is not registered throws
		// IllegalArgumentException.
		getActivity().unregisterReceiver(localreciever);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e(TAG,"onResume registerReceiver.......");
		getActivity().registerReceiver(localreciever, intFilt);
	}

	private SongsObj playingSong = null;

	private class LocalBroadCastReciever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			// getInt returns 0 when the flag is absent; only FLAG_TO_SET_NEW_TIME is acted on.
			int flag = bundle
					.getInt("musicplayerpro_my_play_service_flag");
			switch (flag) {
			case StaticVariable.FLAG_TO_SET_NEW_TIME:
				SongsObj currentSongObj = bundle
						.getParcelable("musicplayerpro_current_song_object");
				if (currentSongObj != null) {
					try {
						// Ids are compared as strings, ignoring case. For example, a broadcast for
						// id 15 while 12 is stored updates the adapter, while a repeat of 12 only
						// replaces the stored object. While playingSong is null, get_songid throws
						// and the catch branch runs.
						if (!String.valueOf(currentSongObj.get_songid())
								.equalsIgnoreCase(
										String.valueOf(playingSong.get_songid()))) {
							mLibraryAdapter.UpdateIndexOfItem(currentSongObj);
							playingSong = currentSongObj;
						} else {
							playingSong = currentSongObj;
						}
					} catch (NullPointerException e) {
						// nothing was playing yet
						mLibraryAdapter.UpdateIndexOfItem(currentSongObj);
						playingSong = currentSongObj;
					}
				}
				break;
			}
		}
	}
}
