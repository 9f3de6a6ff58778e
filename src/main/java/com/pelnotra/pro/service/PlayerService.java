/*
 * Plays a queue of songs from several sources through one MediaPlayer and reports its state to the
 * UI by broadcasts on the service-activity action. Start commands load or extend the queue in
 * listOfsongs, setSongtoMP turns a song object into a Uri and display fields, play() starts
 * asynchronous preparation, and onPrepared starts playback, builds the foreground notification and
 * begins the progress loop. Notification buttons and other senders reach the service through a
 * receiver registered for the player-service action, which dispatches to next, previous,
 * play/pause, seek and stop. The flags isPrepared and isPlayInProgress are shared state: play()
 * uses them to choose between preparing and toggling pause, and playerToInitialState clears both,
 * so it runs before each new song is set.
 */
package com.pelnotra.pro.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.pelnotra.pro.PlayerActivity;
import com.pelnotra.pro.db.DbAdapter;
import com.pelnotra.pro.model.JamendoObj;
import com.pelnotra.pro.model.LocalSongsObj;
import com.pelnotra.pro.model.SongsObj;
import com.pelnotra.pro.model.SoundCloudObj;
import com.pelnotra.pro.model._4sharedObj;
import com.pelnotra.pro.utils.AppSession;
import com.pelnotra.pro.utils.FileCache;
import com.pelnotra.pro.utils.Functions;
import com.pelnotra.pro.utils.MediaCollection;
import com.pelnotra.pro.utils.StaticVariable;
import com.talsalix.musicalice.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as its own listener for every MediaPlayer callback, so completion and error events feed
 * straight back into the queue logic below.
 */
public class PlayerService extends Service implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnPreparedListener

{
	private final String TAG = this.getClass().getSimpleName();
	/**
	 * Every startForeground call passes this same id, so each call replaces the one player
	 * notification instead of adding another.
	 */
	private final int NOTIFICATION_ID = 404;
	private AppSession appsession;
	private MediaPlayer mp;
	private Intent intentForServiceActivity;
	/**
	 * isPrepared becomes true once preparation has been started (or a data source has failed);
	 * isPlayInProgress becomes true in onPrepared. nextSong, previousSong, seekBarchange and the
	 * pause toggle do nothing while isPlayInProgress is false.
	 */
	private boolean isPrepared = false, isPlayInProgress = false;
	private Uri currentSong;
	/**
	 * Holds either a String artwork URL from the remote song types or the album id from a
	 * LocalSongsObj; createNotification picks its cover-loading path from the runtime type (String
	 * or Long).
	 */
	private Object artWork;
	private String currentTitle;
	private String currentContent;
	private FileCache fileCache;
	private DbAdapter dbAdapter;
	private Handler mHandler = new Handler();
	/**
	 * Taken from each start intent (default true) and echoed in every time broadcast to say
	 * whether the UI seekbar may be dragged.
	 */
	private boolean isProgressable = true;
	private Notification notification;
	private NotificationCompat.Builder notificationBuilder;

	/**
	 * The play queue: replaced on "playsong", appended to on "add_to_queue", and shuffled in place
	 * when shuffle mode is on.
	 */
	private List<SongsObj> listOfsongs = new ArrayList<SongsObj>();
	private SongsObj currentSongObj = null;
	/**
	 * Position of the playing song in listOfsongs; -1 until a song is chosen. nextSong and
	 * previousSong move it and wrap it in repeat_all mode.
	 */
	private int currentIndex = -1;
	private Functions function = new Functions();
	private MediaCollection mCollection = new MediaCollection();
	/**
	 * Kept as fields so pause/play icon changes and late cover loads can modify the collapsed and
	 * expanded layouts after createNotification has built them.
	 */
	private RemoteViews views, bigviews;
	private MyBroadCastReciever br;

	public PlayerService() {
		super();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "Player Service created");
		mp = new MediaPlayer();

		mp.setOnCompletionListener(this);
		mp.setOnErrorListener(this);
		mp.setOnPreparedListener(this);
		mp.setOnBufferingUpdateListener(this);
		mp.setOnInfoListener(this);
		// Listeners are attached before reset so the same instance and its callbacks are reused
		// for every song.
		mp.reset();
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		appsession = new AppSession(this);
		fileCache = new FileCache(this);
		dbAdapter = new DbAdapter(this);
		// Created once here so updateProgressBar and removeCallbacks in playerToInitialState refer
		// to the same Runnable instance.
		mUpdateTimeTask = new UpdateTimeTask();
		br = new MyBroadCastReciever();
		IntentFilter intFilt = new IntentFilter("musicplayerpro_action_for_my_player_service");
		// Every notification button broadcasts this action; the receiver is removed again in
		// onDestroy.
		this.registerReceiver(br, intFilt);
		currentSongObj = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "Player Service Destroy");
		// Unregisters the receiver from onCreate so button broadcasts stop reaching the service
		// while it is torn down.
		this.unregisterReceiver(br);
		// Resets the player, clears the UI and removes the notification before the MediaPlayer is
		// released.
		playerToInitialState();
		if (mp != null) {
			if (mp.isPlaying())
				mp.stop();
			mp.release();

		}
		// Tells the activity side to close its player screen.
		intentForServiceActivity = new Intent(
				"musicplayerpro_action_for_service_activity");
		intentForServiceActivity.putExtra(
				"musicplayerpro_my_play_service_flag", StaticVariable.FLAG_TO_CLOSE_PLAYER);
		sendBroadcast(intentForServiceActivity);
	}

	@SuppressWarnings("unchecked")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "Player Service startcommend");
		// A null intent comes when the system restarts this sticky service without a pending
		// intent; nothing is changed then.
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			for (String key : bundle.keySet()) {
				Object value = bundle.get(key);
				Log.d(TAG,
						String.format("%s %s (%s)", key, value.toString(),
								value.getClass().getName()));
			}
			// Read before the switch so the value also reaches the broadcasts sent by
			// playerToInitialState and onPrepared.
			isProgressable = bundle.getBoolean("isProgressable", true);
			SongsObj songLink = null;
			// Playback starts below only when songLink is non-null and songsChange is true, which
			// only the "playsong" branch can produce; "add_to_queue" only grows the list.
			boolean songsChange = true;
			switch (bundle.getString("Key")) {
			case "stopservice":
				Log.e(TAG, "Player receive stop command ........");
				stopSelf();
				break;
			case "add_to_queue":
				// The songLink extra may be a whole list of songs or a single parcelable song.
				if (bundle.get("songLink") instanceof ArrayList)listOfsongs.addAll(bundle
					.<SongsObj>getParcelableArrayList("songLink"));
				else 
					listOfsongs.add((SongsObj)bundle
							.getParcelable("songLink"));
				break;

			case "playsong":
				listOfsongs = new ArrayList<SongsObj>();
				// The queue is reloaded from the database, using the playlist id stored in the
				// session, rather than taken from the intent.
				listOfsongs = dbAdapter
						.GetPlayListMember(Long.parseLong(appsession
								.Get_key(appsession.Player_recent_id)));

				// With a song already playing and a "performActions" extra, FindinArray looks for
				// that song in the reloaded list; if found, currentIndex moves to its new position
				// and songsChange turns false, so playback continues uninterrupted. Example: the
				// current song id sits at position 3 of the new list, so currentIndex becomes 3
				// and nothing restarts.
				if (isPlayInProgress) {
					if (bundle.containsKey("performActions")) {
						songsChange = FindinArray(listOfsongs)?false:true;
						
					}
				}

				if (songsChange) {
					currentIndex = bundle.getInt("index");
					try {
						// An out-of-range index falls back to the last song; for a five-song list
						// and index 9, songLink becomes element 4.
						songLink = listOfsongs.get(currentIndex);
					} catch (IndexOutOfBoundsException e) {
						Log.e(TAG, e.getLocalizedMessage());
						songLink = listOfsongs.get(listOfsongs.size() - 1);

					}

					// The shuffle mode is stored as a string in the session. After shuffling,
					// currentIndex is recomputed so it still points at the chosen song; example:
					// the song at index 2 may move to index 0, and currentIndex becomes 0.
					if (Boolean.parseBoolean(appsession
							.Get_key(appsession.Player_suffle_play_mode))) {
						Collections.shuffle(listOfsongs);
						currentIndex = listOfsongs.indexOf(songLink);

					}

				}

				break;
			default:
				break;
			}
			System.out.println("songsChange " + songsChange);
			System.out.println("songLink " + songLink);
			if (songLink != null && songsChange) {
				intentForServiceActivity = new Intent(
						"musicplayerpro_action_for_service_activity");
				intentForServiceActivity
						.putExtra("musicplayerpro_my_play_service_flag", StaticVariable.FLAG_TO_OPEN_PLAYER);
				sendBroadcast(intentForServiceActivity);
				// The old player state is cleared before the new song is set, since play()
				// prepares afresh only while isPrepared is false.
				playerToInitialState();
				System.out.println("played " + songLink);
				setSongtoMP(songLink);
			}
			super.onStartCommand(intent, flags, startId);

			// START_REDELIVER_INTENT asks the system to redeliver the last intent if the process
			// is killed.
			return START_REDELIVER_INTENT;
		} else {
			return START_STICKY;
		}

	}

	/**
	 * Compares song ids as strings, ignoring case; the first match also sets currentIndex as a
	 * side effect. Returns false when no song has been played yet.
	 */
	private boolean FindinArray(List<SongsObj> songs) {
		boolean found = false;
		if (currentSongObj != null) {
			for (int i = 0; i < songs.size(); i++) {
				System.err
						.println(String.valueOf(songs.get(i).get_songid())
								+ "==" + currentSongObj.get_songid());
				if (String.valueOf(songs.get(i).get_songid())
						.equalsIgnoreCase(
								String.valueOf(currentSongObj.get_songid()))) {
					currentIndex = i;
					found = true;
					break;
				}

			}
		}
		return found;
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		Log.d(TAG, "media player preparing.......");
		// Set first so the play/pause toggle, next, previous and seek become active for this song.
		isPlayInProgress = true;
		intentForServiceActivity = new Intent(
				"musicplayerpro_action_for_service_activity");
		intentForServiceActivity.putExtra(
				"musicplayerpro_my_play_service_flag", StaticVariable.FLAG_TO_CHANGE_BUTTON_TO_PAUSE);
		sendBroadcast(intentForServiceActivity);
		intentForServiceActivity = new Intent(
				"musicplayerpro_action_for_service_activity");
		intentForServiceActivity.putExtra(
				"musicplayerpro_my_play_service_flag", StaticVariable.FLAG_TO_SET_NEW_TIME);
		intentForServiceActivity.putExtra(
				"musicplayerpro_position_progress", 0);
		intentForServiceActivity.putExtra(
				"musicplayerpro_seekbar_progress_changeable",
				isProgressable);
		intentForServiceActivity.putExtra("musicplayerpro_current",
				"");
		intentForServiceActivity.putExtra("musicplayerpro_total",
				"");
		// Zeroes the time display; the progress loop started at the end of this method fills in
		// real values.
		sendBroadcast(intentForServiceActivity);

		intentForServiceActivity = new Intent(
				"musicplayerpro_action_for_service_activity");
		intentForServiceActivity.putExtra(
				"musicplayerpro_my_play_service_flag", StaticVariable.FLAG_TO_SET_NEW_TITLE_ARTIST);
		intentForServiceActivity.putExtra("musicplayerpro_title", "----");
		intentForServiceActivity.putExtra("musicplayerpro_artist", "----");
		// Placeholder title; createNotification broadcasts the real title and artist right after.
		sendBroadcast(intentForServiceActivity);
		intentForServiceActivity = new Intent(
				"musicplayerpro_action_for_service_activity");
		intentForServiceActivity.putExtra(
				"musicplayerpro_my_play_service_flag", StaticVariable.FLAG_TO_SET_SEEKBAR_ENABLE);
		intentForServiceActivity.putExtra("musicplayerpro_enable", true);
		sendBroadcast(intentForServiceActivity);
		
		// The notification is built before playback starts, and its pause icon is set because the
		// song is about to play.
		createNotification();
		updateNotificationToPause();
		mp.start();
		updateProgressBar();
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {

		// No info events are handled.
		return false;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Toast.makeText(
				this,
				"There was an error, check your Internet connection and try again",
				Toast.LENGTH_SHORT).show();

		// Resets to the initial state, which clears isPlayInProgress, so next, previous and seek
		// are ignored until a new song is set.
		playerToInitialState();
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		Log.e(TAG, "inside------ the setOnSeekCompleteListener");
		// Advances when the queue has more than one song or any play mode is set; a single song
		// with no mode resets the player and removes the notification.
		if (listOfsongs.size() > 1
				|| appsession.Get_key(appsession.Player_play_mode) != null)
			nextSong();
		else {
			playerToInitialState();
		}

	}

	@Override
	public void onBufferingUpdate(MediaPlayer player, int percent) {
		Log.d(TAG, "percent: " + percent);

	}

	@Override
	public IBinder onBind(Intent intent) {
		// Gives clients bound in the same process a LocalBinder through which they reach this
		// instance.
		return localBinder;
	}

	private final IBinder localBinder = new LocalBinder();

	/**
	 * Has two roles: while isPrepared is false it loads currentSong and starts asynchronous
	 * preparation, which onPrepared finishes; afterwards it toggles pause and resume. If
	 * preparation is still pending (prepared but not in progress), a call does nothing.
	 */
	private void play() {
		if (!isPrepared) {

			mp.reset();
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);

			try {
				mp.setDataSource(this, currentSong);

			} catch (IOException e1) {
				Toast.makeText(this, "Unable to play " + currentTitle,
						Toast.LENGTH_SHORT).show();
				// Both flags are forced true so the delayed nextSong passes its isPlayInProgress
				// guard and skips the unplayable song after one second.
				isPrepared = true;
				isPlayInProgress = true;
				System.err
						.println("---------isPrepared--with some error-------------");
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						nextSong();
					}
				}, 1000L);
				return;
			}

			mp.prepareAsync();
			isPrepared = true;
			System.err.println("---------isPrepared---------------");

		} else {
			Log.e(TAG,
					"!isPlayInProgress == " + isPlayInProgress
							+ " ...mp.isPlaying()==" + mp.isPlaying());
			// Each branch updates the notification icon and tells the UI to show the opposite
			// button.
			if (isPlayInProgress) {
				if (mp.isPlaying()) {
					mp.pause();
					intentForServiceActivity = new Intent(
							"musicplayerpro_action_for_service_activity");
					intentForServiceActivity.putExtra(
							"musicplayerpro_my_play_service_flag", StaticVariable.FLAG_TO_CHANGE_BUTTON_TO_PLAY);
					
					updateNotificationToPlay();
					sendBroadcast(intentForServiceActivity);
				} else {
					mp.start();
					intentForServiceActivity = new Intent(
							"musicplayerpro_action_for_service_activity");
					intentForServiceActivity.putExtra(
							"musicplayerpro_my_play_service_flag", StaticVariable.FLAG_TO_CHANGE_BUTTON_TO_PAUSE);
					updateNotificationToPause();
					sendBroadcast(intentForServiceActivity);
				}
			}

		}
	}

	/**
	 * Fills currentSong, artWork, currentTitle, currentContent and the session's name keys from
	 * the song's source type, then calls play(). For the remote types a downloaded flag other than
	 * 2 plays the cached file from fileCache, while 2 builds a stream address. A song of any other
	 * type is ignored.
	 */
	private void setSongtoMP(SongsObj songLink) {
		if (songLink instanceof SoundCloudObj) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("client_id",
					getString(R.string.soundcloud_client_id)));
			nameValuePairs.add(new BasicNameValuePair("app_version",
					getString(R.string.soundcloud_version)));

			SoundCloudObj sgobj = (SoundCloudObj) songLink;
			if (sgobj.getDownloadedFlag() != 2) {
				currentSong = Uri.fromFile(fileCache.getFile(songLink));
			} else {

				// The stream address is the song's data followed by URL-encoded client_id and
				// app_version parameters, e.g. data + "?client_id=<id>&app_version=<version>".
				currentSong = Uri.parse(sgobj.get_data() + "?"
						+ URLEncodedUtils.format(nameValuePairs, "utf-8"));
			}
			artWork = sgobj.getArtwork_url();
			currentTitle = sgobj.getTitle();
			currentContent = sgobj.getGenre();
			appsession.Set_key(appsession.Player_songs_name, currentTitle);
			appsession.Set_key(appsession.Player_artists_name, currentContent);
			currentSongObj = songLink;
			System.out.println("currentSongObj " + currentSongObj);
			System.out.println("currentSong " + currentSong);
			play();
		} else if (songLink instanceof JamendoObj) {
			// The query parts are appended directly to the API resource string; the song id is
			// added only for streaming, giving "...client_id=<id>&action=stream&id=<songid>".
			StringBuilder urlString = new StringBuilder(
					getString(R.string.jamendo_file_api));
			urlString.append("client_id="
					+ getString(R.string.jamendo_client_id));
			urlString.append("&action=stream");

			JamendoObj sgobj = (JamendoObj) songLink;
			if (sgobj.getDownloadedFlag() != 2) {
				currentSong = Uri.fromFile(fileCache.getFile(songLink));
			} else {

				urlString.append("&id=" + sgobj.get_songid());

				currentSong = Uri.parse(String.valueOf(urlString));
			}
			artWork = sgobj.getArtwork_url();
			currentTitle = sgobj.getTitle();
			currentContent = sgobj.getGenre();
			appsession.Set_key(appsession.Player_songs_name, currentTitle);
			appsession.Set_key(appsession.Player_artists_name, currentContent);
			currentSongObj = songLink;
			System.out.println("currentSong " + currentSong);
			play();
		} else if (songLink instanceof _4sharedObj) {
			_4sharedObj sgobj = (_4sharedObj) songLink;
			if (sgobj.getDownloadedFlag() != 2) {
				currentSong = Uri.fromFile(fileCache.getFile(songLink));
				artWork = sgobj.getArtwork_url();
				currentTitle = sgobj.getTitle();
				currentContent = sgobj.getGenre();
				appsession.Set_key(appsession.Player_songs_name, currentTitle);
				appsession.Set_key(appsession.Player_artists_name,
						currentContent);
				currentSongObj = songLink;
				System.out.println("currentSong " + currentSong);
				play();
			} else {
				// the stream link is resolved asynchronously before playing
				function._4sharedMP3(this, sgobj,
						new Functions.RequestListener() {

							@Override
							public void onComplete(Object result) {
								// The resolved object supplies the stream address and display
								// fields, while currentSongObj keeps the original queued object.
								_4sharedObj resolved = (_4sharedObj) result;
								Log.e(TAG, String.valueOf(resolved));
								currentSong = Uri.parse(resolved.get_data());
								artWork = resolved.getArtwork_url();
								currentTitle = resolved.getTitle();
								currentContent = resolved.getGenre();
								appsession.Set_key(
										appsession.Player_songs_name,
										currentTitle);
								appsession
										.Set_key(
												appsession.Player_artists_name,
												currentContent);
								currentSongObj = songLink;
								System.out.println("currentSong "
										+ currentSong);
								play();
							}

							@Override
							public void onError(Exception e) {
								// called on the worker thread, as onComplete is
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(PlayerService.this, "Unable to play "
												+ sgobj.getTitle(), Toast.LENGTH_SHORT).show();
										// isPlayInProgress is forced true so nextSong's guard lets
										// the skip over the failed song proceed.
										isPlayInProgress = true;
										nextSong();
									}
								});
							}

						});
			}

		} else if (songLink instanceof LocalSongsObj) {
			LocalSongsObj sgobj = (LocalSongsObj) songLink;
			// Local songs are always played from their stored data path; artWork takes the album
			// id so the notification loads the cover from the device.
			currentSong = Uri.parse(sgobj.get_data());
			artWork = sgobj.getAlbum_id();
			currentTitle = sgobj.getTitle();
			currentContent = sgobj.getArtist();
			appsession.Set_key(appsession.Player_songs_name, currentTitle);
			appsession.Set_key(appsession.Player_artists_name, currentContent);
			currentSongObj = songLink;
			System.out.println("currentSongObj " + currentSongObj);
			System.out.println("currentSong " + currentSong);
			play();
		}
	}

	/**
	 * Does nothing unless a song is in progress. repeat_once replays the current index; otherwise
	 * the index advances, and at the end repeat_all wraps to 0. With no mode set the service
	 * stops, and with any other mode the player is left reset. Example: three songs, index 2,
	 * repeat_all gives 3, which is not below 3, so index 0 plays.
	 */
	private void nextSong() {
		if (!isPlayInProgress)
			Log.e(TAG, "isPlayInProgress ____" + isPlayInProgress);
		else {
			playerToInitialState();
			String playMode = appsession
					.Get_key(appsession.Player_play_mode);
			Log.e(TAG, "songs playing mode ____" + playMode);
			if (playMode != null
					&& playMode.equalsIgnoreCase("repeat_once")) {
				SongsObj songLink = listOfsongs.get(currentIndex);
				setSongtoMP(songLink);
			} else {
				currentIndex++;
				Log.e(TAG, "next song index " + currentIndex + " < "
						+ (listOfsongs.size()));
				if (currentIndex < listOfsongs.size()) {
					SongsObj songLink = listOfsongs.get(currentIndex);
					setSongtoMP(songLink);
				} else if (playMode != null
						&& playMode.equalsIgnoreCase("repeat_all")
						&& currentIndex >= listOfsongs.size()) {
					currentIndex = 0;
					SongsObj songLink = listOfsongs.get(currentIndex);
					setSongtoMP(songLink);
				} else {
					if (playMode == null) {
						Toast.makeText(PlayerService.this, "Player stopped !!!",
								Toast.LENGTH_SHORT).show();
						stopSelf();
					}
				}
			}
			Log.e(TAG, "on next no songs play");
		}
	}

	/**
	 * Mirrors nextSong backwards: at index 0 with repeat_all, the index becomes -1 and wraps to
	 * size - 1, so a five-song queue continues at index 4.
	 */
	private void previousSong() {
		if (isPlayInProgress) {
			playerToInitialState();
			String playMode = appsession
					.Get_key(appsession.Player_play_mode);
			Log.e(TAG, "songs playing mode ++++" + playMode);
			if (playMode != null
					&& playMode.equalsIgnoreCase("repeat_once")) {
				SongsObj songLink = listOfsongs.get(currentIndex);
				setSongtoMP(songLink);

			} else {
				currentIndex--;
				Log.e(TAG, "previous song index " + currentIndex + " > 0 ");
				if (currentIndex >= 0) {
					SongsObj songLink = listOfsongs.get(currentIndex);
					setSongtoMP(songLink);
				} else if (playMode != null
						&& playMode.equalsIgnoreCase("repeat_all")
						&& currentIndex <= 0) {
					currentIndex = listOfsongs.size() - 1;
					SongsObj songLink = listOfsongs.get(currentIndex);
					setSongtoMP(songLink);

				} else {
					if (playMode == null) {
						Toast.makeText(PlayerService.this, "Player stopped !!!",
								Toast.LENGTH_SHORT).show();
						stopSelf();
					}
				}
			}
			Log.e(TAG, "on previous no songs play");
		}
	}

	/**
	 * Converts a seekbar percentage into a millisecond position against the current duration,
	 * using Functions.progressToTimer.
	 */
	private void seekBarchange(int percentage) {
		if (isPlayInProgress) {
			Log.e(TAG, percentage + "% ...........");
			mp.seekTo(Functions.progressToTimer(percentage,
					mp.getDuration()));
		}
	}

	// ////////////////////////// notification creation /////////////////////
	@SuppressLint("NewApi")
	private void createNotification() {
		Intent playerIntent = new Intent(this, PlayerActivity.class);
		playerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Tapping the notification body opens PlayerActivity; FLAG_UPDATE_CURRENT refreshes the
		// extras of an existing PendingIntent.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0,
				playerIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		views = new RemoteViews(getPackageName(),
				R.layout.notification_view);
		
		Intent closeIntent = new Intent(
				"musicplayerpro_action_for_my_player_service");
		closeIntent.putExtra("musicplayerpro_my_play_service_flag", StaticVariable.FLAG_INITIAL_STATE);
		// Each button uses its view id as the request code; the intents share one action and
		// differ only in extras, which do not tell PendingIntents apart, so equal codes would make
		// them collapse into one.
		PendingIntent piPlayInitialState = PendingIntent.getBroadcast(this,
				R.id.close, closeIntent, 0);
		views.setOnClickPendingIntent(R.id.close, piPlayInitialState);
		Intent forwardIntent = new Intent(
				"musicplayerpro_action_for_my_player_service");
		forwardIntent.putExtra("musicplayerpro_my_play_service_flag", StaticVariable.FLAG_NEXT_BUTTON);
		PendingIntent piForwardIntent = PendingIntent.getBroadcast(this,
				R.id.next, forwardIntent, 0);
		views.setOnClickPendingIntent(R.id.next, piForwardIntent);
		
		Intent playPauseIntent = new Intent(
				"musicplayerpro_action_for_my_player_service");
		playPauseIntent.putExtra("musicplayerpro_my_play_service_flag", StaticVariable.FLAG_PLAY_BUTTON);
		PendingIntent piPlayPauseIntent = PendingIntent.getBroadcast(this,
				R.id.pause, playPauseIntent, 0);
		views.setOnClickPendingIntent(R.id.pause, piPlayPauseIntent);

		views.setTextViewText(R.id.tv_title, currentTitle);
		views.setTextViewText(R.id.tv_content, currentContent);
		views.setImageViewResource(R.id.img_cover,
				R.drawable.default_album_thumbnail);
	
		// A String artwork is fetched at 65 px by Functions.UpdateCover; a Long album id is read
		// from the device after 50 ms. When a cover arrives, startForeground is called again with
		// the same id so the posted notification shows it.
		if (artWork instanceof String)

			function.UpdateCover(getBaseContext(), 65, String.valueOf(artWork),
					new Functions.BitmapUpdateListener() {

						@Override
						public void onError(Exception e) {
							e.printStackTrace();
						}

						@Override
						public void onComplete(Bitmap cover) {
							Log.e(TAG, String.valueOf(cover));

							if (cover != null) {
								views.setImageViewBitmap(R.id.img_cover, cover);
								startForeground(NOTIFICATION_ID, notification);
							}

						}
					});
		else {
			if (artWork instanceof Long)
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						// The cast holds because artWork is a Long only when setSongtoMP handled a
						// LocalSongsObj.
						LocalSongsObj song = (LocalSongsObj) currentSongObj;
						Bitmap cover = mCollection.getArtworkQuick(getBaseContext(),
								song.getAlbum_id() , 65, 65);

						if (cover != null) {
							views.setImageViewBitmap(R.id.img_cover, cover);
							startForeground(NOTIFICATION_ID, notification);
						}

					}
				}, 50);

		}
		// Ongoing, not auto-cancelled, and flagged no-clear, so the user cannot swipe the player
		// notification away while a song is loaded.
		notificationBuilder = new NotificationCompat.Builder(this);
		notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
		notificationBuilder.setContentIntent(resultPendingIntent);
		notificationBuilder.setContent(views);
		notificationBuilder.setOngoing(true);
		notificationBuilder.setAutoCancel(false);
		notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
		notification = notificationBuilder.build();
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.contentView = views;
		// Expanded layout for API 16 and later; it adds the previous button and reuses the next,
		// play/pause and close intents.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			bigviews = new RemoteViews(getPackageName(),
					R.layout.notification_view_big);
			Intent backwardIntent = new Intent(
					"musicplayerpro_action_for_my_player_service");
			backwardIntent.putExtra("musicplayerpro_my_play_service_flag", StaticVariable.FLAG_PREVIOUS_BUTTON);
			PendingIntent piBackwardIntent = PendingIntent.getBroadcast(this,
					R.id.bg_prev, backwardIntent, 0);
			bigviews.setOnClickPendingIntent(R.id.bg_prev, piBackwardIntent);

			bigviews.setOnClickPendingIntent(R.id.bg_next, piForwardIntent);
			bigviews.setOnClickPendingIntent(R.id.bg_pause, piPlayPauseIntent);
			bigviews.setOnClickPendingIntent(R.id.bg_close, piPlayInitialState);
			bigviews.setTextViewText(R.id.bg_tv_title, currentTitle);
			bigviews.setTextViewText(R.id.bg_tv_content, currentContent);
			bigviews.setImageViewResource(R.id.bg_img_cover,
					R.drawable.default_album_thumbnail);


			// Same cover loading as above, at 130 px for the expanded layout.
			if (artWork instanceof String)

				function.UpdateCover(getBaseContext(), 130,
						String.valueOf(artWork), new Functions.BitmapUpdateListener() {

							@Override
							public void onError(Exception e) {
								e.printStackTrace();
							}

							@Override
							public void onComplete(Bitmap cover) {
								Log.e(TAG, String.valueOf(cover));

								if (cover != null) {
									bigviews.setImageViewBitmap(
											R.id.bg_img_cover, cover);
									startForeground(NOTIFICATION_ID,
											notification);
								}

							}
						});
			else {
				if (artWork instanceof Long)
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							LocalSongsObj song = (LocalSongsObj) currentSongObj;
							Bitmap cover = mCollection.getArtworkQuick(getBaseContext(),
									song.getAlbum_id() , 130, 130);

							if (cover != null) {
								bigviews.setImageViewBitmap(R.id.bg_img_cover, cover);
								startForeground(NOTIFICATION_ID, notification);
							}

						}
					}, 50);

			}

			notification.bigContentView = bigviews;
		}
		Log.e(TAG, "set new song's name and artists name....");
		// Replaces the "----" placeholder that onPrepared broadcast just before.
		intentForServiceActivity = new Intent(
				"musicplayerpro_action_for_service_activity");
		intentForServiceActivity.putExtra(
				"musicplayerpro_my_play_service_flag", StaticVariable.FLAG_TO_SET_NEW_TITLE_ARTIST);
		intentForServiceActivity.putExtra("musicplayerpro_title",
				currentTitle);
		intentForServiceActivity.putExtra("musicplayerpro_artist",
				currentContent);
		sendBroadcast(intentForServiceActivity);
		// Puts the service in the foreground with the freshly built notification.
		startForeground(NOTIFICATION_ID, notification);
	}

	/**
	 * Returns everything to the no-song state in order: UI button to play, player reset,
	 * placeholder title, flags cleared, progress loop stopped, time zeroed, seekbar disabled,
	 * notification removed. Stopping the loop keeps it from querying the reset player.
	 */
	private void playerToInitialState() {
		if (mp != null) {
			intentForServiceActivity = new Intent(
					"musicplayerpro_action_for_service_activity");
			intentForServiceActivity
					.putExtra("musicplayerpro_my_play_service_flag", StaticVariable.FLAG_TO_CHANGE_BUTTON_TO_PLAY);
			sendBroadcast(intentForServiceActivity);
			
			mp.reset();

			intentForServiceActivity = new Intent(
					"musicplayerpro_action_for_service_activity");
			intentForServiceActivity.putExtra(
					"musicplayerpro_my_play_service_flag", StaticVariable.FLAG_TO_SET_NEW_TITLE_ARTIST);
			intentForServiceActivity
					.putExtra("musicplayerpro_title", "----");
			intentForServiceActivity.putExtra("musicplayerpro_artist",
					"----");
			sendBroadcast(intentForServiceActivity);

			isPrepared = false;
			isPlayInProgress = false;
			mHandler.removeCallbacks(mUpdateTimeTask);
			intentForServiceActivity = new Intent(
					"musicplayerpro_action_for_service_activity");
			intentForServiceActivity.putExtra(
					"musicplayerpro_my_play_service_flag", StaticVariable.FLAG_TO_SET_NEW_TIME);
			intentForServiceActivity.putExtra(
					"musicplayerpro_position_progress", 0);
			intentForServiceActivity.putExtra(
					"musicplayerpro_seekbar_progress_changeable",
					isProgressable);
			intentForServiceActivity.putExtra(
					"musicplayerpro_current", "");
			intentForServiceActivity.putExtra(
					"musicplayerpro_total", "");
			sendBroadcast(intentForServiceActivity);
			intentForServiceActivity = new Intent(
					"musicplayerpro_action_for_service_activity");
			intentForServiceActivity.putExtra(
					"musicplayerpro_my_play_service_flag", StaticVariable.FLAG_TO_SET_SEEKBAR_ENABLE);
			intentForServiceActivity.putExtra("musicplayerpro_enable", false);
			sendBroadcast(intentForServiceActivity);
			removeNotification();
		}
	}

	private void removeNotification() {
		// Leaves the foreground state and removes the notification in one call.
		stopForeground(true);

	}

	private Runnable mUpdateTimeTask;

	private void updateProgressBar() {
		// First progress tick after 100 ms; the task then reschedules itself.
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}

	/**
	 * Each tick sends the formatted position and duration, their percentage from
	 * Functions.getProgressPercentage, the current song object and the seekbar flag. It keeps
	 * rescheduling until playerToInitialState removes it.
	 */
	private class UpdateTimeTask implements Runnable {
		public void run() {

			long totalDuration = mp.getDuration();
			long currentDuration = mp.getCurrentPosition();
			int progress = Functions
					.getProgressPercentage(currentDuration, totalDuration);
			intentForServiceActivity = new Intent(
					"musicplayerpro_action_for_service_activity");
			intentForServiceActivity.putExtra(
					"musicplayerpro_my_play_service_flag", StaticVariable.FLAG_TO_SET_NEW_TIME);
			intentForServiceActivity.putExtra(
					"musicplayerpro_current",
					Functions.milliSecondsToTimer(currentDuration));
			intentForServiceActivity.putExtra(
					"musicplayerpro_total",
					Functions.milliSecondsToTimer(totalDuration));
			intentForServiceActivity.putExtra(
					"musicplayerpro_position_progress", progress);
			intentForServiceActivity.putExtra(
					"musicplayerpro_current_song_object", currentSongObj);
			intentForServiceActivity.putExtra(
					"musicplayerpro_seekbar_progress_changeable",
					isProgressable);

			sendBroadcast(intentForServiceActivity);

			// repeat every 250 milliseconds
			mHandler.postDelayed(this, 250);
		}
	}

	public class LocalBinder extends Binder {
		/**
		 * Package-private, so only classes in this package can obtain the service from the binder.
		 */
		PlayerService getService() {
			return PlayerService.this;
		}
	}

	/**
	 * Turns notification and UI broadcasts into player actions; the close button's
	 * FLAG_INITIAL_STATE stops the whole service, whose onDestroy resets the player.
	 */
	private class MyBroadCastReciever extends BroadcastReceiver {

		public MyBroadCastReciever() {

		}

		@Override
		public void onReceive(Context context, Intent intent) {

			// The seek case reads its percentage from "musicplayerpro_position_change" in the same
			// extras.
			int flag = intent.getExtras().getInt(
					"musicplayerpro_my_play_service_flag");

			Log.i(TAG, "recieve tags " + flag);
			switch (flag) {

			case StaticVariable.FLAG_PREVIOUS_BUTTON:
				previousSong();
				break;
			case StaticVariable.FLAG_NEXT_BUTTON:
				nextSong();
				break;
			case StaticVariable.FLAG_PLAY_BUTTON:
				play();
				break;
			case StaticVariable.FLAG_INITIAL_STATE:
				stopSelf();
				break;
			case StaticVariable.FLAG_SEEK_PLAYER:
				seekBarchange(intent.getExtras().getInt(
						"musicplayerpro_position_change"));
				break;

			default:
				break;
			}

		}

	}
	
	 /**
	  * Shows the pause icon in both layouts and re-posts the notification; views and, on API 16
	  * and later, bigviews must already exist, which createNotification ensures before onPrepared
	  * calls this.
	  */
	 @SuppressWarnings("deprecation")
	private void updateNotificationToPause(){
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
			bigviews.setImageViewResource(R.id.bg_pause, R.drawable.ic_stat_pause_notification);
		views.setImageViewResource(R.id.pause, R.drawable.ic_stat_pause_notification);
		startForeground(NOTIFICATION_ID, notification);
	} 
	
	 /**
	  * Counterpart of updateNotificationToPause, showing the play icon while playback is paused.
	  */
	 @SuppressWarnings("deprecation")
	private void updateNotificationToPlay(){
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
			bigviews.setImageViewResource(R.id.bg_pause, R.drawable.ic_stat_play_notification);
		 views.setImageViewResource(R.id.pause, R.drawable.ic_stat_play_notification);
		startForeground(NOTIFICATION_ID, notification);
	}
}
