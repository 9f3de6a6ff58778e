/*
 * Drives the bottom mini-player bar. On resume it shows the song and artist names saved in the
 * session. While resumed, it updates from player-service broadcasts: footer visibility, the
 * buffering or playing state, progress, seek-bar enabling and cover art. Tapping the title area
 * opens PlayerActivity, and tapping the play/pause icon broadcasts a request back to the service.
 * Cover loading goes through UpdateCover, which picks local album artwork or a remote artwork URL
 * based on the runtime type of the current song object.
 */
package com.pelnotra.pro.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelnotra.pro.PlayerActivity;
import com.pelnotra.pro.model.JamendoObj;
import com.pelnotra.pro.model.LocalSongsObj;
import com.pelnotra.pro.model.SongsObj;
import com.pelnotra.pro.model.SoundCloudObj;
import com.pelnotra.pro.model._4sharedObj;
import com.pelnotra.pro.utils.AppSession;
import com.pelnotra.pro.utils.Functions;
import com.pelnotra.pro.utils.MediaCollection;
import com.pelnotra.pro.utils.StaticVariable;
import com.talsalix.musicalice.R;

public class ReceiverFragment extends Fragment implements View.OnClickListener
{
	private final String TAG = getClass().getSimpleName();
	private RelativeLayout footerPlayerView;
	private TextView songNametextView,artistNametextView,player_status_textView;
	private RelativeLayout song_title_album_view;
	private ImageView song_cover_imageView,playpauseimageView;
	private ProgressBar waitingprogress;
	private SeekBar progressBar1;
	/**
	 * Holds the last song and artist names, shown on resume before any broadcast arrives.
	 */
	private AppSession appsession;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The receiver is registered in onResume only, so each broadcast is handled once.
		appsession = new AppSession(activity.getBaseContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.bottom_player, container,false);
		footerPlayerView = (RelativeLayout)rootView.findViewById(R.id.footerPlayerView);
		song_title_album_view = (RelativeLayout) rootView.findViewById(R.id.song_title_album_view);
		// This view and the play/pause icon both route to onClick, which tells them apart by view
		// id.
		song_title_album_view.setOnClickListener(this);
		waitingprogress =  (ProgressBar)rootView.findViewById(R.id.waitingprogress);
		progressBar1 =  (SeekBar)rootView.findViewById(R.id.progressBar1);
		songNametextView = (TextView)rootView.findViewById(R.id.songNametextView);
		artistNametextView = (TextView)rootView.findViewById(R.id.artistNametextView);
		player_status_textView = (TextView)rootView.findViewById(R.id.player_status_textView);
		song_cover_imageView = (ImageView)rootView.findViewById(R.id.song_cover_imageView);
		playpauseimageView = (ImageView)rootView.findViewById(R.id.playpauseimageView);
		playpauseimageView.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	/**
	 * Uses the same action as ListFragmentSongs, so both fragments react to each service
	 * broadcast.
	 */
	private IntentFilter intFilt = new IntentFilter("musicplayerpro_action_for_service_activity");
	private LocalBroadCastReciever localreciever = new LocalBroadCastReciever();

	private class LocalBroadCastReciever extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Bundle bundle = intent.getExtras();

			// Bundle.getInt reads a missing flag as 0.
			int flag = bundle.getInt("musicplayerpro_my_play_service_flag");

			switch (flag)
			{
				case StaticVariable.FLAG_TO_CLOSE_PLAYER:
					// Closing hides the whole footer but makes the waiting spinner visible.
					footerPlayerView.setVisibility(View.GONE);
					waitingprogress.setVisibility(View.VISIBLE);
					break;
				case StaticVariable.FLAG_TO_SET_NEW_TITLE_ARTIST:
					String mTitle = bundle.getString("musicplayerpro_title");
					String mArtist = bundle.getString("musicplayerpro_artist");
					songNametextView.setText(mTitle);
					artistNametextView.setText(mArtist);
					// A title of "----" marks buffering: the spinner stays visible and the status
					// reads "Buffering....". Any other title hides the spinner and shows "NOW
					// PLAYING".
					if(!mTitle.equalsIgnoreCase("----"))
					{
						waitingprogress.setVisibility(View.GONE);
						player_status_textView.setText("NOW PLAYING");
					}
					else
					{
						waitingprogress.setVisibility(View.VISIBLE);
						player_status_textView.setText("Buffering....");
					}

					break;
				case StaticVariable.FLAG_TO_SET_NEW_TIME:
					// Every time tick sets "NOW PLAYING" and shows the footer, replacing any
					// buffering text.
					player_status_textView.setText("NOW PLAYING");
					footerPlayerView.setVisibility(View.VISIBLE);
					int mProgress = bundle.getInt("musicplayerpro_position_progress");
					progressBar1.setProgress(mProgress);

					SongsObj songObj = bundle.getParcelable("musicplayerpro_current_song_object");
					System.err.println(songObj);
					// The cover reloads only for the first song, or when the song id changes, with
					// ids compared as strings. If the first tick carries no song object,
					// currentSongObj stays null. UpdateCover then matches none of the types, keeps
					// artworkUrl as "NULL", and loads nothing.
					if(currentSongObj == null)
					{
						currentSongObj = songObj;
						UpdateCover();
					}
					else if(songObj != null && !String.valueOf(songObj.get_songid()).equalsIgnoreCase(String.valueOf(currentSongObj.get_songid())))
					{
						currentSongObj = songObj;
						UpdateCover();
					}
					break;
				case StaticVariable.FLAG_TO_SET_SEEKBAR_ENABLE:
					boolean isSeekBarEnabled = bundle.getBoolean("musicplayerpro_enable");
					progressBar1.setEnabled(isSeekBarEnabled); 
					
					break;
					
				case StaticVariable.FLAG_TO_OPEN_PLAYER:
					// Opening shows the footer with the spinner until a title broadcast hides it.
					footerPlayerView.setVisibility(View.VISIBLE);
					waitingprogress.setVisibility(View.VISIBLE);
					break;
			}
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		Log.e(TAG, "onPause unregisterReceiver......");
		// Pairs with onResume, so broadcasts reach this fragment only while it is resumed.
		getActivity().unregisterReceiver(localreciever);

	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.e(TAG, "onResume registerReceiver.......");
		getActivity().registerReceiver(localreciever, intFilt);
		// Restores the names saved in the session so the footer has text before the next title
		// broadcast.
		songNametextView.setText(appsession.Get_key(appsession.Player_songs_name));
		artistNametextView.setText(appsession.Get_key(appsession.Player_artists_name));
	}

	@Override
	public void onClick(View view)
	{
		switch(view.getId())
		{
			case R.id.song_title_album_view:
				Intent playerIntent = new Intent(getActivity().getBaseContext(),PlayerActivity.class);
				getActivity().startActivity(playerIntent);
				break;
			case R.id.playpauseimageView:
				// asks the player service to toggle play/pause
				Intent backIntent = new Intent("musicplayerpro_action_for_my_player_service");
				// Sent on the service's own action, not on the action this fragment listens to.
				backIntent.putExtra("musicplayerpro_my_play_service_flag", StaticVariable.FLAG_PLAY_BUTTON);
				getActivity().sendBroadcast(backIntent);
				break;
		}

	}

	/**
	 * The song whose cover was last requested; it survives pause and resume, so a resumed fragment
	 * reloads the cover only when the id differs.
	 */
	private SongsObj currentSongObj = null;
	/**
	 * Constructed with the fragment, so its runnables run on the Looper of the thread that created
	 * the fragment.
	 */
	private Handler mhandler = new Handler();
	private Functions function = new Functions();
	private MediaCollection mCollection = new MediaCollection();
	private void UpdateCover()
	{
		// Converts the icon dimension from pixels back to dp. Example: 96 px at density 2.0 gives
		// 48, which is used for both width and height.
		final int dp = (int) (getResources().getDimension(R.dimen.ads_icons_width) / getResources().getDisplayMetrics().density);
		// The runnable reads currentSongObj when it runs, not when it is posted, so a song that
		// changes within the 10 ms is the one loaded.
		mhandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
					if(currentSongObj instanceof LocalSongsObj)
					{
						// Local artwork is fetched after a further 50 ms on a new Handler.
						new Handler().postDelayed(new Runnable(){

							@Override
							public void run() {

								Bitmap cover = mCollection.getArtworkQuick(getActivity(), ((LocalSongsObj) currentSongObj).getAlbum_id(), dp, dp);
								if(cover != null)
								{
									song_cover_imageView.setImageBitmap(cover);
								}
								else
								{
									song_cover_imageView.setImageResource(R.drawable.default_music_icon);
								}
								
							}}, 50);
					}
					else
					{
						// "NULL" is the marker for "no URL"; it changes only for the three remote
						// song types.
						String artworkUrl = "NULL";
						if(currentSongObj instanceof SoundCloudObj)
						{
							artworkUrl = ((SoundCloudObj) currentSongObj).getArtwork_url();
						}
						else if(currentSongObj instanceof JamendoObj)
						{
							artworkUrl = ((JamendoObj) currentSongObj).getArtwork_url();
						}
						else if(currentSongObj instanceof _4sharedObj)
						{
							artworkUrl = ((_4sharedObj) currentSongObj).getArtwork_url();
						}
						
						// A remote load starts only when one of those types supplied a URL;
						// otherwise the current image is left as it is.
						if(!artworkUrl.equalsIgnoreCase("NULL"))
						{
							function.UpdateCover(getActivity(), dp, artworkUrl , new Functions.BitmapUpdateListener()
							{
								@Override
								public void onError(Exception e)
								{
									e.printStackTrace();
								}
	
								@Override
								public void onComplete(Bitmap cover)
								{
									Log.e(TAG, String.valueOf(cover));
									// A null bitmap from the loader falls back to the default
									// music icon.
									if(cover != null)
									{
										song_cover_imageView.setImageBitmap(cover);
									}
									else
									{
										song_cover_imageView.setImageResource(R.drawable.default_music_icon);
									}
	
								}
							});
						}
					}
			}
		}, 10);
	}
}
