/*
 * Player screen that drives a separate playback component through broadcasts and mirrors its
 * state. Button taps and seek-bar releases send "musicplayerpro_action_for_my_player_service"
 * broadcasts, limited to this app's package, with a flag extra that names the command. A receiver,
 * registered only between onResume and onPause, takes "musicplayerpro_action_for_service_activity"
 * broadcasts and updates the play icon, times, seek bar, title and cover from their flag and
 * extras. Shuffle and repeat modes live in AppSession: they are read on each resume and changed by
 * clicks. The cover is reloaded only when a time update names a different song id than the last
 * one seen.
 */
package com.pelnotra.pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelnotra.pro.model.JamendoObj;
import com.pelnotra.pro.model.LocalSongsObj;
import com.pelnotra.pro.model.SongsObj;
import com.pelnotra.pro.model.SoundCloudObj;
import com.pelnotra.pro.model._4sharedObj;
import com.pelnotra.pro.utils.AppSession;
import com.pelnotra.pro.utils.Functions;
import com.pelnotra.pro.utils.MediaCollection;
import com.pelnotra.pro.utils.StaticVariable;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.talsalix.musicalice.R;

public class PlayerActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Log tag taken from the runtime class name.
     */
    private final String TAG=getClass().getSimpleName();

    private ImageView next_song_imageView, previous_song_imageView;
    private TextView timeElapsed, timeEnd;
    private SeekBar progress_seekBar;

    private ImageView playtogglebutton, repeat_all_songs_imageView, suffle_songs_imageView, album_cover_imageview;
    private LocalBroadCastReciever localreciever;
    private IntentFilter intFilt;
    private AppSession appsession;
    private ActionBar actionBar;

    /**
     * Last song whose cover was loaded. It stays null until the first time update, and the
     * receiver compares it with later ones.
     */
    private SongsObj currentSongObj = null;
    /**
     * Created with the activity on the main thread, so its delayed tasks run there and may touch
     * views.
     */
    private Handler mhandler = new Handler();
    private Functions function = new Functions();
    private MediaCollection mCollection = new MediaCollection();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The StartApp ad library is set up before its splash ad is shown and before the layout is
        // set.
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        StartAppAd.showSplash(this, savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_player);

        appsession = new AppSession(this);
        actionBar = getSupportActionBar();

        timeElapsed = (TextView) findViewById(R.id.timeElapsed);
        timeEnd = (TextView) findViewById(R.id.timeEnd);

        progress_seekBar = (SeekBar) findViewById(R.id.progress_seekBar);

        previous_song_imageView = (ImageView) findViewById(R.id.previous_song_imageView);
        next_song_imageView = (ImageView) findViewById(R.id.next_song_imageView);
        playtogglebutton = (ImageView) findViewById(R.id.playtogglebutton);
        suffle_songs_imageView = (ImageView) findViewById(R.id.suffle_songs_imageView);
        repeat_all_songs_imageView = (ImageView) findViewById(R.id.repeat_all_songs_imageView);
        album_cover_imageview = (ImageView) findViewById(R.id.album_cover_imageview);

        // listeners
        suffle_songs_imageView.setOnClickListener(this);
        playtogglebutton.setOnClickListener(this);
        previous_song_imageView.setOnClickListener(this);
        next_song_imageView.setOnClickListener(this);
        repeat_all_songs_imageView.setOnClickListener(this);

        // Until the service sends a title broadcast, the bar shows the song and artist names last
        // stored in the session.
        actionBar.setTitle(appsession.Get_key(appsession.Player_songs_name));
        actionBar.setSubtitle(appsession.Get_key(appsession.Player_artists_name));

        // broadcast support
        localreciever = new LocalBroadCastReciever();
        // The filter is built once here and reused by every registration in onResume.
        intFilt = new IntentFilter("musicplayerpro_action_for_service_activity");

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so broadcasts only update views while the
        // screen is in the foreground.
        unregisterReceiver(localreciever);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(localreciever, intFilt);
        // Rerun on every resume so shuffle and repeat icons match the stored modes even if they
        // changed while the screen was away.
        ButtonSetup();
    }

    private void ButtonSetup() {
        // button setup

        // shuffle
        String suffle = appsession.Get_key(appsession.Player_suffle_play_mode);
        // parseBoolean gives false for null or any text other than "true" (case ignored), so a
        // missing key shows shuffle off.
        if (Boolean.parseBoolean(suffle)) {
            suffle_songs_imageView.setTag(true);
            suffle_songs_imageView.setImageResource(R.drawable.ic_shuffle_icon_on);
        } else {
            suffle_songs_imageView.setTag(false);
            suffle_songs_imageView.setImageResource(R.drawable.ic_shuffle_icon);
        }

        // repeat
        String playMode = appsession.Get_key(appsession.Player_play_mode);
        // The off icon is set first, so a null mode or any value other than the two known ones
        // leaves repeat shown as off.
        repeat_all_songs_imageView.setImageResource(R.drawable.ic_repeat_icon_off);
        if (playMode != null) {
            if (playMode.equalsIgnoreCase("repeat_all")) {
                repeat_all_songs_imageView.setTag("repeat_all");
                repeat_all_songs_imageView.setImageResource(R.drawable.ic_repeat_icon);

            } else if (playMode.equalsIgnoreCase("repeat_once")) {
                repeat_all_songs_imageView.setTag("repeat_once");
                repeat_all_songs_imageView.setImageResource(R.drawable.ic_repeat_1_icon);
            }
        }
    }

    /**
     * Loads the cover for currentSongObj: local songs read album artwork by album id, while
     * streamed ones fetch their artwork URL through Functions.
     */
    private void UpdateCover() {

        // getDimension returns pixels, so dividing by density gives dp: 240 px at density 2.0
        // makes 120, used as both width and height.
        final int dp = (int) (getResources().getDimension(R.dimen.player_height_width) / getResources().getDisplayMetrics().density);
        // The work is posted 10 ms later on the main thread; the local path posts again after 50
        // ms before reading the artwork.
        mhandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                if (currentSongObj instanceof LocalSongsObj) {
                    // Album cover here
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            Bitmap cover = mCollection.getArtworkQuick(getBaseContext(), ((LocalSongsObj) currentSongObj).getAlbum_id(), dp, dp);
                            if (cover != null) {
                                album_cover_imageview.setImageBitmap(cover);
                            } else {
                                album_cover_imageview.setImageResource(R.drawable.default_music_icon);
                            }

                        }
                    }, 50);

                }

                else {

                    // streaming

                    String artworkUrl = "NULL";
                    // Only these three streaming types supply a URL; any other type keeps the
                    // "NULL" marker.
                    if (currentSongObj instanceof SoundCloudObj) {
                        // soundcloud
                        artworkUrl = ((SoundCloudObj) currentSongObj).getArtwork_url();
                    } else if (currentSongObj instanceof JamendoObj) {
                        // jamendo
                        artworkUrl = ((JamendoObj) currentSongObj).getArtwork_url();
                    } else if (currentSongObj instanceof _4sharedObj) {
                        // 4shared
                        artworkUrl = ((_4sharedObj) currentSongObj).getArtwork_url();
                    }

                    // The "NULL" marker, in any case, skips the load, so the image keeps whatever
                    // it last showed.
                    if (!artworkUrl.equalsIgnoreCase("NULL")) {
                        // load the remote artwork
                        function.UpdateCover(getBaseContext(), dp, artworkUrl, new Functions.BitmapUpdateListener() {

                            @Override
                            public void onError(Exception e) {
                                e.printStackTrace();
                            }

                            @Override
                            public void onComplete(Bitmap cover) {
                                Log.e(TAG, String.valueOf(cover));
                                // A null bitmap from the loader falls back to the default music
                                // icon, just as the local path does.
                                if (cover != null) {
                                    album_cover_imageview.setImageBitmap(cover);
                                } else {
                                    album_cover_imageview.setImageResource(R.drawable.default_music_icon);
                                }
                            }
                        });

                    }

                }

            }
        }, 10);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.songs, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.action_clock:
                // Opens the sleep timer that Functions provides.
                new Functions().SleepTimer(this);
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;

        }
        return result;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        String playMode;
        boolean suffle;
        switch (v.getId()) {

            case R.id.suffle_songs_imageView:
                // A missing key parses as false, so the first tap turns shuffle on.
                suffle = Boolean.parseBoolean(appsession.Get_key(appsession.Player_suffle_play_mode));
                // Flips the stored flag, then writes it back as "true" or "false" so the next
                // parse reads the new state.
                suffle = (suffle) ? false : true;
                appsession.Set_key(appsession.Player_suffle_play_mode, String.valueOf(suffle));
                suffle_songs_imageView.setTag(suffle);
                if (suffle) {
                    suffle_songs_imageView.setImageResource(R.drawable.ic_shuffle_icon_on);
                } else {
                    suffle_songs_imageView.setImageResource(R.drawable.ic_shuffle_icon);
                }
                break;

            case R.id.repeat_all_songs_imageView:

                // Repeat cycles off (null), then "repeat_once", then "repeat_all", then off again.
                // Any other stored value falls through with no change.
                playMode = appsession.Get_key(appsession.Player_play_mode);
                if (playMode != null) {
                    if (playMode.equalsIgnoreCase("repeat_all")) {
                        // change to off
                        appsession.Set_key(appsession.Player_play_mode, null);
                        repeat_all_songs_imageView.setImageResource(R.drawable.ic_repeat_icon_off);
                    } else if (playMode.equalsIgnoreCase("repeat_once")) {
                        // change to repeat_all
                        appsession.Set_key(appsession.Player_play_mode, "repeat_all");
                        repeat_all_songs_imageView.setImageResource(R.drawable.ic_repeat_icon);
                    }
                } else {

                    // set to repeat_once
                    appsession.Set_key(appsession.Player_play_mode, "repeat_once");
                    repeat_all_songs_imageView.setImageResource(R.drawable.ic_repeat_1_icon);
                }

                break;

            case R.id.previous_song_imageView:
                // Previous, play and next send the same action and differ only in the flag.
                // setPackage keeps delivery inside this app.
                intent = new Intent("musicplayerpro_action_for_my_player_service");
                intent.putExtra("musicplayerpro_my_play_service_flag", StaticVariable.FLAG_PREVIOUS_BUTTON);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
                break;

            case R.id.playtogglebutton:
                intent = new Intent("musicplayerpro_action_for_my_player_service");
                intent.putExtra("musicplayerpro_my_play_service_flag", StaticVariable.FLAG_PLAY_BUTTON);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
                break;

            case R.id.next_song_imageView:
                intent = new Intent("musicplayerpro_action_for_my_player_service");
                intent.putExtra("musicplayerpro_my_play_service_flag", StaticVariable.FLAG_NEXT_BUTTON);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
                break;

            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // A seek is sent only when the finger lifts, with the bar's progress as the new position.
        Intent intent = new Intent("musicplayerpro_action_for_my_player_service");
        intent.putExtra("musicplayerpro_my_play_service_flag", StaticVariable.FLAG_SEEK_PLAYER);
        intent.putExtra("musicplayerpro_position_change", seekBar.getProgress());
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private class LocalBroadCastReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each extra is logged with its value and type before the flag is read.
            Bundle bundle = intent.getExtras();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                Log.d(TAG, String.format("%s %s (%s)", key, value.toString(), value.getClass().getName()));
            }

            // A broadcast without the flag reads as 0 and is handled by the switch like any other
            // value.
            int flag = bundle.getInt("musicplayerpro_my_play_service_flag");

            switch (flag) {
                case StaticVariable.FLAG_TO_CHANGE_BUTTON_TO_PLAY:
                    playtogglebutton.setImageResource(R.drawable.ic_play_icon);
                    break;

                case StaticVariable.FLAG_TO_CHANGE_BUTTON_TO_PAUSE:
                    playtogglebutton.setImageResource(R.drawable.ic_pause_icon);
                    break;

                case StaticVariable.FLAG_TO_SET_NEW_TIME:
                    String textCurrent = bundle.getString("musicplayerpro_current");
                    String textTotal = bundle.getString("musicplayerpro_total");
                    timeElapsed.setText(textCurrent);
                    timeEnd.setText(textTotal);
                    int progress = bundle.getInt("musicplayerpro_position_progress");
                    progress_seekBar.setProgress(progress);
                    // When the key is absent the bar stays draggable. With a null listener a drag
                    // sends no seek command.
                    if (bundle.getBoolean("musicplayerpro_seekbar_progress_changeable", true)) {
                        progress_seekBar.setOnSeekBarChangeListener(PlayerActivity.this);
                    } else {
                        progress_seekBar.setOnSeekBarChangeListener(null);
                    }

                    // change the cover
                    SongsObj songObj = bundle.getParcelable("musicplayerpro_current_song_object");
                    System.err.println(songObj);
                    // The first time update always loads a cover. After that a new cover loads
                    // only when the song ids differ as strings, and a null song object is ignored.
                    if (currentSongObj == null) {
                        currentSongObj = songObj;
                        UpdateCover();
                    } else {
                        if (songObj != null)
                            if (!String.valueOf(songObj.get_songid()).equalsIgnoreCase((String.valueOf(currentSongObj.get_songid())))) {
                                // we need to change the cover since the song is
                                // different
                                currentSongObj = songObj;
                                UpdateCover();
                            }
                    }
                    break;

                // Replaces the session-based title and subtitle set in onCreate with the values
                // the service sends.
                case StaticVariable.FLAG_TO_SET_NEW_TITLE_ARTIST:
                    String title = bundle.getString("musicplayerpro_title");
                    String artist = bundle.getString("musicplayerpro_artist");
                    actionBar.setTitle(title);
                    actionBar.setSubtitle(artist);
                    break;

                case StaticVariable.FLAG_TO_SET_SEEKBAR_ENABLE:
                    // A missing key reads as false and disables the bar.
                    boolean isEnable = bundle.getBoolean("musicplayerpro_enable");
                    progress_seekBar.setEnabled(isEnable);
                    break;

                default:
                    break;
            }

        }
    }

}
