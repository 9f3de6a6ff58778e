/*
 * Builds one list of songs from the source named in the fragment arguments (artist, album, folder,
 * playlist, or the whole device library plus downloaded records) and shows it through
 * SongslistAdapter. Tapping a row rewrites the recent playlist in the database with the whole
 * list, then starts PlayerService with the tapped position. While resumed, the fragment listens
 * for service broadcasts so the adapter can mark the song now playing, and it re-sorts the same
 * list in place from a stored preference. The list and adapter are built in onAttach, so both
 * exist before onCreateView binds them to the ListView.
 */
package com.pelnotra.pro.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelnotra.pro.adapter.SongslistAdapter;
import com.pelnotra.pro.db.DbAdapter;
import com.pelnotra.pro.model.SongsObj;
import com.pelnotra.pro.service.PlayerService;
import com.pelnotra.pro.utils.AppSession;
import com.pelnotra.pro.utils.MediaCollection;
import com.pelnotra.pro.utils.StaticVariable;
import com.talsalix.musicalice.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@SuppressLint("ValidFragment")
public class ListFragmentSongs extends Fragment
{
	private final String TAG = getClass().getSimpleName();
	private ListView songsList;
	private SongslistAdapter mSongListAdapter;
	/**
	 * Stays "songs" except for the playlist source, which switches it to "playlist"; the adapter
	 * receives it once, in onAttach.
	 */
	private String DeleteOption = "songs";
	/**
	 * Filled once per attach and sorted in place on every resume; the adapter, the sort and the
	 * click handler all use this one list.
	 */
	private ArrayList<SongsObj> songs;
	private MediaCollection mCollection;
	private AppSession session;
	private DbAdapter dbAdapter;
	

	private AdapterView.OnItemClickListener itemclick = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			
			// The recent playlist id is kept in the session as a string, and Long.parseLong throws
			// if it is not numeric. This runs before startService, so the list is stored by the
			// time the "playsong" request goes out.
			dbAdapter.ResetRecentPlaylist(Long.parseLong(session.Get_key(session.Player_recent_id)), songs);
			
			Intent i = new Intent(ListFragmentSongs.this.getActivity().getBaseContext(), PlayerService.class);
			i.putExtra("Key", "playsong");
			// The position of the tapped row, sent as the index of the song to play.
			i.putExtra("index", position);
			getActivity().startService(i);
		}
	};
	
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Created here rather than in a field initializer because each needs a Context, which
		// exists only once the fragment is attached.
		mCollection = new MediaCollection();
		session = new AppSession(activity.getBaseContext());
		dbAdapter = new DbAdapter(activity.getBaseContext());

		Bundle extra = getArguments();
		// A new list on each attach, so attaching again does not append a second copy of the
		// songs.
		songs = new ArrayList<SongsObj>();

		if(extra != null && extra.containsKey("SearchBy"))
		{
			// Bundle.getLong returns 0 when "_id" is absent.
			Long id = extra.getLong("_id");
			String SearchBy = extra.getString("SearchBy");
			// There is no default branch, so an unrecognised SearchBy value leaves the list empty.
			switch(SearchBy)
			{
				case "artist":

					songs.addAll(mCollection.makeSongQueryByArtist(activity.getBaseContext(), id));
					// Only an artist titled "<unknown>", compared case-insensitively, also gets
					// the downloaded records appended after its device songs.
					if(extra.getString("title").equalsIgnoreCase("<unknown>"))
					{
						songs.addAll(dbAdapter.DownloadedRecord());
					}
					break;
					
				case "album":

					// An id of -1 loads the downloaded records instead of querying the media
					// collection.
					if(id == -1L)
					{
						songs.addAll(dbAdapter.DownloadedRecord());
					}
					else
					{
						songs.addAll(mCollection.makeSongQueryByAlbum(activity.getBaseContext(), id));
					}
					break;
					
				case "folder":

					// Same rule as for albums: -1 means downloaded records.
					if(id == -1L)
					{
						songs.addAll(dbAdapter.DownloadedRecord());
					}
					else
					{
						songs.addAll(mCollection.makeSonginsideFolderQuery(activity.getBaseContext(), id));
					}
					break;
					
				case "playlist":
					
					DeleteOption = "playlist";
					songs.addAll(dbAdapter.GetPlayListMember(id));
					break;
					
			}
		}
		else
		{
			// Device songs come first and downloaded records follow, which is the order shown when
			// no sort preference is stored.
			songs.addAll(mCollection.makeSongQuery(activity.getBaseContext()));
			songs.addAll(dbAdapter.DownloadedRecord());

		}


		mSongListAdapter = new SongslistAdapter(activity, R.layout.songs_list_item, songs,DeleteOption);
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{

		// Inflate the layout for this fragment
		View rootView = inflater.inflate(
				R.layout.listfragment_songs, container, false);
		songsList = (ListView) rootView.findViewById(R.id.search_result_listView);
		songsList.setAdapter(mSongListAdapter);
		songsList.setOnItemClickListener(itemclick);
		return rootView;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// The receiver has already been unregistered in onPause, so clearing these leaves no
		// broadcast path that uses them.
		mCollection = null;
		mSongListAdapter = null;
		songsList = null;
	}
	
	/**
	 * The same action that ReceiverFragment listens on, so both fragments receive the same
	 * player-service broadcasts.
	 */
	private IntentFilter intFilt = new IntentFilter("musicplayerpro_action_for_service_activity");
	private LocalBroadCastReciever localreciever = new LocalBroadCastReciever();

	private class LocalBroadCastReciever extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Bundle bundle = intent.getExtras();

			int flag = bundle.getInt("musicplayerpro_my_play_service_flag");

			switch (flag)
			{

				// the service reports the song that is now playing
				case StaticVariable.FLAG_TO_SET_NEW_TIME:

					SongsObj currentSongObj = bundle.getParcelable("musicplayerpro_current_song_object");
					if (currentSongObj != null )
					{

						try
						{
							// Ids are compared as strings, so repeated time ticks for the same
							// song leave the adapter alone. On the first broadcast playingSong is
							// null, so this line throws and the catch below does the update.
							if(!String.valueOf(currentSongObj.get_songid()).equalsIgnoreCase(String.valueOf(playingSong.get_songid())))
							{
								mSongListAdapter.UpdateIndexOfItem(currentSongObj);
								playingSong = currentSongObj;
							}
							else
							{
								playingSong = currentSongObj;
							}

						}
						catch(NullPointerException e)
						{
							// Handles the first song reported after attach, when there is no
							// previous song to compare with.
							mSongListAdapter.UpdateIndexOfItem(currentSongObj);
							playingSong = currentSongObj;
						}

					}
					break;

			}
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		Log.e(TAG, "onPause unregisterReceiver......");
		// Pairs with the registration in onResume, so the receiver is active only while the
		// fragment is resumed.
		getActivity().unregisterReceiver(localreciever);

	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.e(TAG, "onResume registerReceiver.......");
		getActivity().registerReceiver(localreciever, intFilt);
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// With no stored preference the list keeps its load order and the adapter is not notified.
		String sortOrder = sp.getString("prefSortingFrequency", null);
		
		System.out.println("prefSortingFrequency " + sortOrder);
		if(sortOrder != null)
		{
			String mSortParams = sp.getString("prefSortingFrequency", null);
			switch (mSortParams)
			{
				case "DateAscending":
					// A song without a date sorts before the dated ones (after them when
					// descending). Collections.sort is stable, so equal items keep their load order.
					Collections.sort(songs, new Comparator<SongsObj>()
					{
						public int compare(SongsObj song1, SongsObj song2)
						{
							int result = 0;
							try
							{
								result = song1.getDate_added().compareTo(song2.getDate_added());
							}
							catch (NullPointerException n)
							{
								result = song1.getDate_added() == null ? (song2.getDate_added() == null ? 0 : -1) : 1;
							}
							return result;
						}
					});
					break;
				case "DateDescending":
					Collections.sort(songs, new Comparator<SongsObj>()
					{
						public int compare(SongsObj song1, SongsObj song2)
						{
							int result = 0;
							try
							{
								result = song2.getDate_added().compareTo(song1.getDate_added());
							}
							catch (NullPointerException n)
							{
								result = song2.getDate_added() == null ? (song1.getDate_added() == null ? 0 : -1) : 1;
							}
							return result;
						}
					});
					break;
				case "SizeAscending":
					Collections.sort(songs, new Comparator<SongsObj>()
					{
						public int compare(SongsObj song1, SongsObj song2)
						{
							int result = 0;
							try
							{
								// Example: sizes 3000 and 5000 give -2000, so the smaller song
								// sorts first.
								result = song1.get_size() - song2.get_size();
							}
							catch (NullPointerException n)
							{
							}
							return result;
						}
					});
					break;
				case "SizeDescending":
					Collections.sort(songs, new Comparator<SongsObj>()
					{
						public int compare(SongsObj song1, SongsObj song2)
						{
							int result = 0;
							try
							{
								// Swapping the operands puts larger sizes first.
								result = song2.get_size() - song1.get_size();
							}
							catch (NullPointerException n)
							{
							}
							return result;
						}
					});
					break;
				case "NameAscending":
					// Uses SongsObj's own compareTo; the descending case below reverses that same
					// ordering.
					Collections.sort(songs);
					break;
				case "NameDescending":
					Collections.sort(songs,Collections.reverseOrder());
					break;
			}
			
			// The list was sorted in place, so the adapter must be told to redraw the rows.
			mSongListAdapter.notifyDataSetChanged();

		}
	}
	
	/**
	 * The last song reported by the service; it stays null until the first FLAG_TO_SET_NEW_TIME
	 * broadcast arrives.
	 */
	private SongsObj playingSong = null;
}
