/*
 * Robolectric tests that drive the app's playback end to end: a tap in the Songs list of
 * MainActivity, the PlayerService started from that tap, its foreground notification, the bottom
 * bar, PlayerActivity and the sleep-timer alarm. tapSong fills the shared fields main, songs,
 * service and player, so every test calls it first and the other helpers depend on them. Each
 * later startService intent is popped from the application's started-service queue and passed to
 * the same service through deliver. Playback moves only while Device.idle is waited on, so each
 * assertion follows an idle sized to the song length or to a short settle.
 */
package com.pelnotra.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelnotra.pro.db.DbAdapter;
import com.pelnotra.pro.host.Device;
import com.pelnotra.pro.model.FolderObj;
import com.pelnotra.pro.model.JamendoObj;
import com.pelnotra.pro.model.LocalSongsObj;
import com.pelnotra.pro.model.SongsObj;
import com.pelnotra.pro.service.PlayerService;
import com.pelnotra.pro.utils.AppSession;
import com.pelnotra.pro.utils.FileCache;
import com.talsalix.musicalice.R;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Playback, the player screen, the bottom bar and the sleep timer (songs last 5 s on the device). */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * Used for system services and for the shadow's queues of started services, activities and
     * popups.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private ListView songs;
    private ServiceController<PlayerService> service;
    private MediaPlayer player;

    /** Launches the app offline, taps a row of the Songs tab and runs the player service on the intent the tap sent. */
    private void tapSong(int row) {
        // Registered before launch, so each MediaPlayer created afterwards replaces the field and
        // player always holds the most recent one.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer created, ShadowMediaPlayer shadow) {
                player = created;
            }
        });
        // Offline: the songs here are on the device, and no ads feed interrupts the launch.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        main = Device.launch();
        songs = (ListView) page(0).findViewById(R.id.search_result_listView);
        // Clicks with no child view, passing the row as both position and id.
        songs.performItemClick(null, row, row);
        // Builds the service from the intent the tap queued, with flags 0 and start id 1.
        service = Robolectric.buildService(PlayerService.class, startedService()).create().startCommand(0, 1);
    }

    private View page(int tab) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.songsplacepager);
        // The idle after switching tabs lets the pager lay out the page before its fragment's view
        // is read.
        pager.setCurrentItem(tab);
        Device.idle(100);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
    }

    private Intent startedService() {
        // Each call consumes one queued intent, so calls return the started services in the order
        // they were sent.
        return shadowOf(app).getNextStartedService();
    }

    /** Hands a later startService intent to the running service. */
    private void deliver(Intent intent) {
        // Every later delivery reuses start id 2 on the service already created in tapSong.
        service.withIntent(intent).startCommand(0, 2);
    }

    private String title(int row) {
        return ((SongsObj) songs.getItemAtPosition(row)).getTitle();
    }

    private String nowPlaying() {
        // Reads the song name from the main window, which is the bottom bar's copy of that view.
        return text(main.getWindow().getDecorView(), R.id.songNametextView);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int icon(View root, int id) {
        // Gives the resource id the drawable was inflated from, or -1 when it was not built from a
        // resource, such as a bitmap.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Opens a row's menu and picks an item in the popup, as a user would. */
    private void chooseInMenu(ListView list, int position, int itemId) {
        // A ListView only has children for visible rows, so the row is scrolled into view and its
        // child found at position minus the first visible position.
        list.setSelection(position);
        Device.idle(100);
        list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.more_menu_option_image).performClick();
        // The row's menu is shown as the latest popup, whose content view is a list of MenuItem
        // entries.
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        // The loop does not stop at a match, so each item with the id is clicked.
        for (int i = 0; i < menu.getCount(); i++) {
            if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == itemId) {
                menu.performItemClick(null, i, i);
            }
        }
    }

    private PlayerActivity openPlayer() {
        // The tap only records an activity intent; the screen is built from that intent and
        // brought up with setup.
        main.findViewById(R.id.song_title_album_view).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        Device.idle(300);
        return player;
    }

    @Test
    public void tapOnASongPlaysTheListFromThereAndTheNotificationActsOnIt() throws Exception {
        // Mounted storage lets FileCache hand back a file for the downloaded record.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        JamendoObj downloaded = new JamendoObj("77", 5000, "Harbor Song", "Ana Wells", "NULL",
                "http://music.test/77.mp3", "1701000200", 1000, 1, "NULL", 0, "jamendo");
        new DbAdapter(app).CreateDownloadedRecord(downloaded, 1);
        File cached = new FileCache(app).getFile(downloaded);
        // An empty file is enough for the downloaded song to count as cached.
        cached.createNewFile();
        tapSong(7);
        SongsObj local = (SongsObj) songs.getItemAtPosition(7);
        AppSession session = new AppSession(app);
        List<SongsObj> recent = new DbAdapter(app).GetPlayListMember(Long.parseLong(session.Get_key(session.Player_recent_id)));
        // The recent playlist holds the whole tapped list, with the tapped song kept at index 7.
        assertEquals(9, recent.size());
        assertEquals(local.getTitle(), recent.get(7).getTitle());
        Device.idle(300);
        assertEquals(DataSource.toDataSource(local.get_data()), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());

        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        // Applying the RemoteViews inflates real views whose buttons can be clicked.
        View big = notification.bigContentView.apply(app, null);
        assertEquals(local.getTitle(), text(big, R.id.bg_tv_title));
        assertEquals(((LocalSongsObj) local).getArtist(), text(notification.contentView.apply(app, null), R.id.tv_content));

        big.findViewById(R.id.bg_next).performClick();
        Device.idle(300);
        // The song after row 7 is the downloaded record, played from its cached file's URI rather
        // than its remote URL.
        assertEquals(DataSource.toDataSource(Uri.fromFile(cached).toString()), shadowOf(player).getDataSource());
        assertEquals("Harbor Song", session.Get_key(session.Player_songs_name));
        big.findViewById(R.id.bg_prev).performClick();
        Device.idle(300);
        assertEquals(local.getTitle(), session.Get_key(session.Player_songs_name));
        // The pause button toggles, so the second click resumes playback.
        big.findViewById(R.id.bg_pause).performClick();
        Device.idle(300);
        assertFalse(player.isPlaying());
        big.findViewById(R.id.bg_pause).performClick();
        Device.idle(300);
        assertTrue(player.isPlaying());
        big.findViewById(R.id.bg_close).performClick();
        Device.idle(100);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void aSongThePlayerCannotOpenIsSkippedWithAMessage() {
        tapSong(0);
        Device.idle(300);
        // The exception is added after the first song started, so only row 1's data source fails
        // when next is pressed.
        ShadowMediaPlayer.addException(DataSource.toDataSource(((SongsObj) songs.getItemAtPosition(1)).get_data()),
                new IOException("unreadable"));
        shadowOf(service.get()).getLastForegroundNotification().contentView.apply(app, null).findViewById(R.id.next).performClick();
        Device.idle(100);
        assertEquals("Unable to play " + title(1), ShadowToast.getTextOfLatestToast());
        Device.idle(1300);
        // After the failure message the service moves on to row 2 rather than stopping.
        assertEquals(title(2), nowPlaying());
        assertTrue(player.isPlaying());
    }

    @Test
    public void bottomBarShowsBufferingThenTheSongAndTogglesPlayback() {
        tapSong(0);
        View bar = main.findViewById(R.id.bottom_player_container);
        Device.idle(10);
        // Ten milliseconds in, the bar still shows its buffering state and placeholder name.
        assertEquals(View.VISIBLE, bar.findViewById(R.id.waitingprogress).getVisibility());
        assertEquals("----", text(bar, R.id.songNametextView));
        Device.idle(2200);
        assertEquals(View.GONE, bar.findViewById(R.id.waitingprogress).getVisibility());
        assertEquals("NOW PLAYING", text(bar, R.id.player_status_textView));
        assertEquals(title(0), text(bar, R.id.songNametextView));
        assertEquals("Mira Lane", text(bar, R.id.artistNametextView));
        assertEquals(-1, icon(bar, R.id.song_cover_imageView)); // the album's art, a bitmap
        int progress = ((SeekBar) bar.findViewById(R.id.progressBar1)).getProgress();
        // Progress is a percentage, so 40 here matches about 2 s elapsed of a 5 s song, 2 / 5 = 40
        // %.
        assertEquals(40, progress);

        bar.findViewById(R.id.playpauseimageView).performClick();
        Device.idle(500);
        assertFalse(player.isPlaying());
        assertEquals(title(0), text(bar, R.id.songNametextView));
        bar.findViewById(R.id.playpauseimageView).performClick();
        Device.idle(1000);
        assertTrue(player.isPlaying());
        // Progress rising past the earlier value shows the song resumed from where it paused
        // rather than restarting.
        assertTrue(((SeekBar) bar.findViewById(R.id.progressBar1)).getProgress() > progress);

        bar.findViewById(R.id.song_title_album_view).performClick();
        assertEquals(PlayerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playerScreenFollowsTheSongAndItsControlsActOnTheService() {
        tapSong(0);
        Device.idle(2000);
        PlayerActivity screen = openPlayer();
        View root = screen.getWindow().getDecorView();
        assertEquals(title(0), screen.getSupportActionBar().getTitle());
        assertEquals("Mira Lane", screen.getSupportActionBar().getSubtitle());
        // End time 00:05 and elapsed 00:02 give the same 40 % the seek bar shows.
        assertEquals("00:05", text(root, R.id.timeEnd));
        assertEquals("00:02", text(root, R.id.timeElapsed));
        SeekBar seek = (SeekBar) root.findViewById(R.id.progress_seekBar);
        assertEquals(40, seek.getProgress());
        assertEquals(-1, icon(root, R.id.album_cover_imageview));

        root.findViewById(R.id.playtogglebutton).performClick();
        Device.idle(300);
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.ic_play_icon, icon(root, R.id.playtogglebutton));
        root.findViewById(R.id.playtogglebutton).performClick();
        Device.idle(300);
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.ic_pause_icon, icon(root, R.id.playtogglebutton));

        seek.setProgress(60);
        // setProgress alone never calls onStopTrackingTouch, so the test calls it to make the
        // screen seek; 60 % of 5 s is 3 s, shown as 00:03.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        Device.idle(300);
        assertEquals("00:03", text(root, R.id.timeElapsed));

        root.findViewById(R.id.next_song_imageView).performClick();
        Device.idle(300);
        assertEquals(title(1), screen.getSupportActionBar().getTitle());
        root.findViewById(R.id.previous_song_imageView).performClick();
        Device.idle(300);
        assertEquals(title(0), screen.getSupportActionBar().getTitle());

        AppSession session = new AppSession(app);
        root.findViewById(R.id.suffle_songs_imageView).performClick();
        // Shuffle is stored in AppSession as the strings "true" and "false".
        assertEquals("true", session.Get_key(session.Player_suffle_play_mode));
        assertEquals(R.drawable.ic_shuffle_icon_on, icon(root, R.id.suffle_songs_imageView));
        root.findViewById(R.id.suffle_songs_imageView).performClick();
        assertEquals("false", session.Get_key(session.Player_suffle_play_mode));
    }

    @Test
    public void repeatOnceReplaysRepeatAllWrapsAndOffStopsAtTheEnd() {
        tapSong(7);
        PlayerActivity screen = openPlayer();
        View root = screen.getWindow().getDecorView();
        View repeat = root.findViewById(R.id.repeat_all_songs_imageView);

        // Repeat cycles through three modes on each click: repeat one, repeat all, then off.
        repeat.performClick();
        assertEquals(R.drawable.ic_repeat_1_icon, icon(root, R.id.repeat_all_songs_imageView));
        // One song length with repeat one replays row 7 instead of moving on.
        Device.idle(5000);
        assertEquals(title(7), screen.getSupportActionBar().getTitle());
        assertTrue(player.isPlaying());

        repeat.performClick();
        assertEquals(R.drawable.ic_repeat_icon, icon(root, R.id.repeat_all_songs_imageView));
        // The extra 200 ms over one song length gives the next song time to start; the wrap to row
        // 0 relies on row 7 being the list's last song here.
        Device.idle(5200);
        assertEquals(title(0), screen.getSupportActionBar().getTitle());
        // In repeat-all mode previous from row 0 wraps back to row 7.
        root.findViewById(R.id.previous_song_imageView).performClick();
        Device.idle(300);
        assertEquals(title(7), screen.getSupportActionBar().getTitle());

        repeat.performClick();
        assertEquals(R.drawable.ic_repeat_icon_off, icon(root, R.id.repeat_all_songs_imageView));
        Device.idle(5000);
        // With repeat off, the end of the last song shows this message and the service stops
        // itself.
        assertEquals("Player stopped !!!", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void withShuffleOnTheTappedSongKeepsItsPlaceInTheShuffledList() throws Exception {
        tapSong(0);
        AppSession session = new AppSession(app);
        // Shuffle is set directly in the session before the second tap, so the service reads it on
        // that intent.
        session.Set_key(session.Player_suffle_play_mode, "true");
        songs.performItemClick(null, 5, 5);
        deliver(startedService());
        Device.idle(300);
        assertEquals(title(5), nowPlaying());
        // Reflection reads the service's private list and index to check that the tapped song sits
        // at the current index of the shuffled list.
        Field list = PlayerService.class.getDeclaredField("listOfsongs"), index = PlayerService.class.getDeclaredField("currentIndex");
        list.setAccessible(true);
        index.setAccessible(true);
        assertEquals(title(5), ((List<SongsObj>) list.get(service.get())).get(index.getInt(service.get())).getTitle());
    }

    @Test
    public void songsQueuedFromTheListsFollowInTheRunningService() {
        tapSong(7);
        // Row 0 is queued behind the song already playing, then delivered to the running service.
        chooseInMenu(songs, 0, R.id.action_add_to_queue);
        deliver(startedService());
        ListView folders = (ListView) page(1).findViewById(R.id.search_result_listView);
        int tidewater = 0;
        // Linear search for the folder row by its display name.
        while (!"Tidewater".equals(((FolderObj) folders.getItemAtPosition(tidewater)).getBucket_display_name())) {
            tidewater++;
        }
        chooseInMenu(folders, tidewater, R.id.action_add_to_queue);
        deliver(startedService());
        Device.idle(300);
        // Queued songs follow the current song in order: row 7, then row 0 after one song length,
        // then the folder's song.
        assertEquals(title(7), nowPlaying());
        Device.idle(5000);
        assertEquals(title(0), nowPlaying());
        Device.idle(5200);
        assertEquals("Paper Boats", nowPlaying());
    }

    @Test
    public void sleepTimerSetsAnAlarmThatStopsThePlayer() {
        tapSong(0);
        PlayerActivity screen = openPlayer();
        // Opens the timer dialog from the player screen's menu; setting the seek bar to 5 and
        // dismissing the dialog schedules the alarm.
        shadowOf(screen).clickMenuItem(R.id.action_clock);
        Dialog timer = ShadowDialog.getLatestDialog();
        ((SeekBar) timer.findViewById(R.id.seekbar_timer)).setProgress(5);
        timer.dismiss();
        Device.idle(10);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // 5 minutes is 300 000 ms from now, within a tolerance of 1000 ms for time spent in the
        // test.
        assertEquals(5 * 60 * 1000, alarm.triggerAtTime - System.currentTimeMillis(), 1000);
        // Firing the alarm delivers its intent, which must end in the service stopping itself.
        alarms.fireAlarm(alarm);
        Device.idle(10);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
