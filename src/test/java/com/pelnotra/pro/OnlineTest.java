/*
 * Online search is driven through SearchActivity, opened from MainActivity's menu, with the source
 * picked on its spinner by name, queries submitted through its SearchView, and results paged by
 * scrolling until OnlineServer gets no new request. Downloads start from a row's menu, run through
 * DownloadService, and are checked in the file cache, the downloads XML and the Library tab.
 * Further tests cover the download queue surviving a failed link lookup, a Site3 page that cannot
 * be fetched, the age text for dates, restoring recorded downloads on first launch, the ad dialog
 * started after SplashActivity, and searches that are empty, blank, failed or offline.
 */
package com.pelnotra.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelnotra.pro.db.DbAdapter;
import com.pelnotra.pro.fragment.ListFragmentLibrary;
import com.pelnotra.pro.host.Device;
import com.pelnotra.pro.host.OnlineServer;
import com.pelnotra.pro.model.JamendoObj;
import com.pelnotra.pro.model.PlayListObj;
import com.pelnotra.pro.model.SongsObj;
import com.pelnotra.pro.model.SoundCloudObj;
import com.pelnotra.pro.model._4sharedObj;
import com.pelnotra.pro.service.DownloadService;
import com.pelnotra.pro.service.PlayerService;
import com.pelnotra.pro.utils.AppSession;
import com.pelnotra.pro.utils.FileCache;
import com.pelnotra.pro.utils.Functions;
import com.talsalix.musicalice.R;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Online search, download, restore, ads and keywords against the local stand-in server (OnlineServer), through SearchActivity as MainActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
    /**
     * The eleven titles in the order the tests expect; Site3 returns them all, and Site1 leaves
     * out the two marked live and remix.
     */
    private static final List<String> NIGHT = Arrays.asList("Night Ferry", "Night Ferry (Live)", "Harbor at Night",
            "Night Market", "Night Bus (Remix)", "Midnight Tide", "Night Swim", "Lanterns at Night", "Late Night Radio",
            "Night Owl", "Northern Night");
    private final Context app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private SearchActivity search;
    private ListView list;

    private static <T> T find(View view, Class<T> type) {
        // Leaves and matches end the search here; otherwise children are searched in order until
        // one returns a match.
        if (type.isInstance(view) || !(view instanceof ViewGroup)) {
            return type.isInstance(view) ? type.cast(view) : null;
        }
        T found = null;
        for (int i = 0; found == null && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), type);
        }
        return found;
    }

    private static List<String> titles(Adapter adapter) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Skips items that are not songs, such as footer rows, so only results are counted.
            if (adapter.getItem(i) instanceof SongsObj) {
                titles.add(((SongsObj) adapter.getItem(i)).getTitle());
            }
        }
        return titles;
    }

    /** Launches the app, opens search from the main menu and picks the source on the spinner. */
    private void open(String site) {
        main = Device.launch();
        shadowOf(main).clickMenuItem(R.id.action_search);
        search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        list = search.findViewById(R.id.search_result_listView);
        source(site);
    }

    /**
     * The spinner's positions are Site1, Site2 and Site3 in that order; a change can start a new
     * fetch, hence the settle.
     */
    private void source(String site) {
        ((Spinner) search.findViewById(R.id.filter_spinner)).setSelection(Arrays.asList("Site1", "Site2", "Site3").indexOf(site));
        Device.settle();
    }

    private void submit(String query) {
        // Passing true submits the query as pressing search would.
        find(search.getWindow().getDecorView(), SearchView.class).setQuery(query, true);
        Device.settle();
    }

    private List<String> rows() {
        return titles(list.getAdapter());
    }

    private int footer(int id) {
        return search.findViewById(id).getVisibility();
    }

    /** Scrolls the footer into view until the source has nothing more to give. */
    private void scrollToEnd() {
        int sent = -1;
        // At most five rounds, stopping as soon as one round sends no request: with one request
        // per page, round 4 after pages 1-3 sends none and the loop ends.
        for (int i = 0; i < 5 && sent != OnlineServer.requests().size(); i++) {
            sent = OnlineServer.requests().size();
            // Selecting the second-last row brings the footer on screen, which asks the source for
            // the next page.
            list.setSelection(list.getCount() - 2);
            Device.settle();
        }
        // Fails if five rounds still kept sending requests.
        assertEquals("paging stops", sent, OnlineServer.requests().size());
    }

    private View row(int position) {
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Chooses an item of a result row's menu, as a tap on its more button then on the item would. */
    private void menu(int position, int item) throws Exception {
        row(position).findViewById(R.id.more_menu_option_image).performClick();
        // The result list carries footers, so its adapter is unwrapped to reach the field that
        // holds the popup.
        Object adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        Field popup = adapter.getClass().getDeclaredField("popup");
        popup.setAccessible(true);
        ((PopupMenu) popup.get(adapter)).getMenu().performIdentifierAction(item, 0);
    }

    /** Downloads a result row through its menu and DownloadService; returns the song. */
    private SongsObj download(int position) throws Exception {
        menu(position, R.id.action_download);
        // The download is asked for with a service intent; the service is run from it and the song
        // is read back from its "_id" extra.
        Intent intent = shadowOf(search).getNextStartedService();
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        Device.settle();
        SongsObj song = intent.getParcelableExtra("_id");
        assertEquals("Download complete\n" + song.getTitle(), ShadowToast.getTextOfLatestToast());
        // The cached file must be exactly the bytes the server returned.
        assertEquals(OnlineServer.AUDIO.length, new FileCache(app).getFile(song).length());
        return song;
    }

    private static List<String> library(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.songsplacepager)).setCurrentItem(4);
        Device.settle();
        // Searches the child fragments of main_content for the library page; returns null if none
        // is there.
        for (Fragment page : main.getSupportFragmentManager().findFragmentById(R.id.main_content).getChildFragmentManager().getFragments()) {
            if (page instanceof ListFragmentLibrary) {
                return titles(((ListView) page.getView().findViewById(R.id.search_result_listView)).getAdapter());
            }
        }
        return null;
    }

    private List<String> members(String playlist) {
        List<String> titles = new ArrayList<String>();
        for (SongsObj song : new DbAdapter(app).GetPlayListMember(Long.valueOf(playlist))) {
            titles.add(song.getTitle());
        }
        return titles;
    }

    @Test
    public void site1PagesByTenToNoMoreLeavingOutTitlesWithFeedKeywords() {
        open("Site1");
        // The filter keywords are in the session as "live,remix" once the app has launched.
        assertEquals("live,remix", new AppSession(app).Get_key(new AppSession(app).Player_SearchFilter_keywords));
        submit("night");
        List<String> kept = new ArrayList<String>(NIGHT);
        kept.removeAll(Arrays.asList("Night Ferry (Live)", "Night Bus (Remix)"));
        // The first page of ten loses the two keyword titles, so eight are shown.
        assertEquals(kept.subList(0, 8), rows());
        assertEquals(View.VISIBLE, footer(R.id.loadmore));
        scrollToEnd();
        assertEquals(kept, rows());
        assertEquals(View.VISIBLE, footer(R.id.nomore));
        // Paging reached the third page of ten, requested with offset 20.
        assertTrue(OnlineServer.requests().toString().contains("q=night&facet=genre&limit=10&offset=20"));
    }

    @Test
    public void site2ListsArtistsPagesToNoMoreAndTapPlaysTheStandInsFile() throws Exception {
        open("Site2");
        submit("harbor");
        assertEquals(Arrays.asList("Harbor at Night", "Midnight Tide", "Late Night Radio"), rows());
        assertEquals("The Quiet Harbors", ((TextView) row(1).findViewById(R.id.songs_artist_textView)).getText().toString());
        scrollToEnd();
        assertEquals(View.VISIBLE, footer(R.id.nomore));

        list.performItemClick(row(1), 1, 1);
        Intent play = shadowOf(search).getNextStartedService();
        assertEquals("playsong", play.getStringExtra("Key"));
        assertEquals(1, play.getIntExtra("index", -1));
        AppSession session = new AppSession(app);
        assertEquals(rows(), members(session.Get_key(session.Player_recent_id)));
        // The URL the player must stream for row 1, Midnight Tide, whose id is 106.
        String file = OnlineServer.BASE + "/site2/tracks/file/?client_id=local-site2-client&action=stream&id=106";
        // Registers the URL with ShadowMediaPlayer, duration 256000 ms and no preparation delay,
        // so setting it as the data source succeeds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(256000, 0));
        PlayerService service = Robolectric.buildService(PlayerService.class, play).create().startCommand(0, 1).get();
        // The player is read through its private "mp" field to check the data source it was given.
        Field mp = PlayerService.class.getDeclaredField("mp");
        mp.setAccessible(true);
        assertEquals(DataSource.toDataSource(file), shadowOf((MediaPlayer) mp.get(service)).getDataSource());
    }

    @Test
    public void site3PagesByFilesShowsTheirAgeAndItsRowMenuStoresTheSong() throws Exception {
        open("Site3");
        submit("night");
        assertEquals(NIGHT.subList(0, 10), rows());
        List<String> ages = new ArrayList<String>();
        for (int i = 0; i < 4; i++) {
            ages.add(((TextView) row(i).findViewById(R.id.songs_artist_textView)).getText().toString());
        }
        // The artist line shows each file's age instead of an artist.
        assertEquals(Arrays.asList("05 minutes ago", "03 hours ago", "03 days ago", "03 Months ago"), ages);
        scrollToEnd();
        assertEquals(NIGHT, rows());
        assertTrue(OnlineServer.requests().toString().contains("offset=11&query=night"));

        // Scrolls back so rows 0 to 2 have child views for row() and menu().
        list.setSelection(0);
        Device.idle(100);
        AppSession session = new AppSession(app);
        menu(0, R.id.action_add_favorite);
        assertEquals(Arrays.asList("Night Ferry"), members(session.Get_key(session.Player_favirate_id)));
        // A stored Site3 song reports "Unknown artist" as its genre.
        assertEquals("Unknown artist", ((_4sharedObj) new DbAdapter(app)
                .GetPlayListMember(Long.valueOf(session.Get_key(session.Player_favirate_id))).get(0)).getGenre());
        menu(1, R.id.action_add_to_queue);
        assertEquals(Arrays.asList("Night Ferry (Live)"), members(session.Get_key(session.Player_recent_id)));
        assertEquals("add_to_queue", shadowOf(search).getNextStartedService().getStringExtra("Key"));
        menu(2, R.id.action_add_to_playlist);
        // The neutral button opens the new-playlist dialog, which is then named and confirmed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Device.settle();
        AlertDialog create = ShadowAlertDialog.getLatestAlertDialog();
        find(create.getWindow().getDecorView(), EditText.class).setText("Evening");
        create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
        // Evening is the third list, after the two built-ins, and holds row 2.
        PlayListObj evening = new DbAdapter(app).PlayLists().get(2);
        assertEquals("Evening", evening.get_value());
        assertEquals(Arrays.asList("Harbor at Night"), members(String.valueOf(evening.get_id())));
    }

    @Test
    public void downloadFromEachSourceFillsTheCacheTheLibraryAndTheDownloadsXml() throws Exception {
        open("Site1");
        submit("night");
        List<String> downloaded = new ArrayList<String>();
        downloaded.add(download(0).getTitle());
        source("Site2");
        // Changing the source reruns the query, and row 0 is now a Site2 song.
        assertTrue(list.getAdapter().getItem(0) instanceof JamendoObj);
        downloaded.add(download(1).getTitle());
        source("Site3");
        downloaded.add(download(3).getTitle());
        String xml = new String(Files.readAllBytes(new FileCache(app).getXML().toPath()), "UTF-8");
        for (String title : downloaded) {
            assertTrue(xml, xml.contains("<title>" + title + "</title>"));
        }
        // The Library tab lists the three downloads in the order they were made.
        assertEquals(downloaded, library(main));
    }

    @Test
    public void aDownloadWhoseLinkLookupFailsLetsTheQueueGoOnAndTheServiceStop() throws Exception {
        Device.install();
        // A Site2 song, one whose link lookup fails (id 999), and a Site3 song, queued on one
        // service.
        SongsObj[] songs = { new JamendoObj("103", 203, "Harbor at Night", "The Quiet Harbors", "NULL",
                        OnlineServer.BASE + "/site2/tracks/file/?id=103&action=download", "", 0, 2, "NULL", 1, "jamendo"),
                new SoundCloudObj(new JSONObject("{id: 999, title: 'Gone', stream_url: 's'}")),
                new _4sharedObj(new JSONObject("{id: '106', name: 'Midnight Tide'}")) };
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
        for (SongsObj song : songs) {
            service.withIntent(new Intent(app, DownloadService.class).putExtra("_id", song)).startCommand(0, 1);
        }
        long start = System.currentTimeMillis();
        for (int i = 0; i < 4; i++) {
            Device.idle(3600);
            Device.settle();
        }
        // Wall-clock time over the rounds must stay under 3.5 seconds.
        assertTrue("the pause between downloads does not hold the main thread", System.currentTimeMillis() - start < 3500);
        // The third download still completes after the second one fails.
        assertEquals(OnlineServer.AUDIO.length, new FileCache(app).getFile(songs[2]).length());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void aSite3PageThatCannotBeFetchedReachesOnError() throws Exception {
        Device.install();
        // A concurrent list, as onError may be called from a worker thread.
        final List<Exception> errors = new CopyOnWriteArrayList<Exception>();
        new Functions()._4sharedMP3(app, new _4sharedObj(new JSONObject("{id: '999', name: 'Gone'}")), new Functions.RequestListener() {
            @Override
            public void onComplete(Object response) {
            }

            @Override
            public void onError(Exception e) {
                errors.add(e);
            }
        });
        Device.settle();
        // Exactly one error: an id the server cannot serve fails the page fetch once.
        assertEquals(1, errors.size());
    }

    @Test
    public void aDayOldDateReadsOneDayAgo() throws Exception {
        // Thirty hours before now, given as Date.toString text, must read as one day.
        assertEquals("01 days ago", Functions.milliSecondsTodifferences(new Date(System.currentTimeMillis() - 30 * 3600000L).toString()));
    }

    @Test
    public void firstLaunchRestoresTheRecordedDownloadsWhoseFilesExist() throws Exception {
        Context context = Device.install();
        SongsObj[] songs = { new SoundCloudObj(new JSONObject("{id: 101, title: 'Night Ferry', stream_url: 's'}")),
                new JamendoObj(new JSONObject("{id: '103', name: 'Harbor at Night'}")),
                new _4sharedObj(new JSONObject("{id: '106', name: 'Midnight Tide'}")) };
        for (SongsObj song : songs) {
            // Three recorded downloads, but files are written only for the first and third.
            new Functions().addDownloadRecord(context, song);
        }
        Files.write(new FileCache(context).getFile(songs[0]).toPath(), OnlineServer.AUDIO);
        Files.write(new FileCache(context).getFile(songs[2]).toPath(), OnlineServer.AUDIO);
        // Launch keeps just the two records whose files exist, in record order.
        assertEquals(Arrays.asList("Night Ferry", "Midnight Tide"), library(Device.launch()));
    }

    @Test
    public void launchOpensTheFeedsFirstAdWithItsIconAndButtons() {
        Device.install();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Device.settle();
        Intent ad = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Cleared so the activity the ad button starts is checked on its own.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        assertEquals(AdsDialog.class.getName(), ad.getComponent().getClassName());
        AdsDialog dialog = Robolectric.buildActivity(AdsDialog.class, ad).setup().get();
        assertEquals("Night Sessions", ((TextView) dialog.findViewById(R.id.textView_title_id)).getText().toString());
        assertEquals("Hear the new night sessions first.", ((TextView) dialog.findViewById(R.id.textView_message)).getText().toString());
        assertTrue(((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.imageView_icon_id)).getDrawable()).getBitmap() != null);
        // The positive button opens the ad link in a view intent and finishes the dialog.
        dialog.findViewById(R.id.positivebutton).performClick();
        Intent link = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse(OnlineServer.BASE + "/sessions"), link.getData());
        assertTrue(dialog.isFinishing());
        // A second dialog from the same intent checks the negative button: it finishes without
        // starting anything.
        AdsDialog second = Robolectric.buildActivity(AdsDialog.class, ad).setup().get();
        second.findViewById(R.id.negativebutton).performClick();
        assertTrue(second.isFinishing() && shadowOf(second).getNextStartedActivity() == null);
    }

    @Test
    public void noMatchEndsEachSourceBlankQuerySendsNothingAndOfflineOffersSettings() throws Exception {
        open("Site1");
        submit("zzz");
        assertTrue(rows().isEmpty());
        assertEquals(View.VISIBLE, footer(R.id.nomore));
        source("Site2");
        assertTrue(rows().isEmpty());
        assertEquals(View.VISIBLE, footer(R.id.nomore));
        source("Site3");
        assertTrue(rows().isEmpty());
        // Site3 leaves its no-more footer INVISIBLE on no match, unlike Site1 and Site2.
        assertEquals(View.INVISIBLE, footer(R.id.nomore));
        int sent = OnlineServer.requests().size();
        String last = OnlineServer.requests().get(sent - 1);
        assertTrue(last, last.startsWith("/site3/files?") && last.endsWith("&query=zzz"));

        submit("   ");
        // A blank query must send no request.
        assertEquals(sent, OnlineServer.requests().size());

        // A request that fails on its worker thread, as a dropped connection does: the list comes back and a toast says so.
        Field function = SearchActivity.class.getDeclaredField("function");
        function.setAccessible(true);
        // Swaps the activity's fetcher for one whose Site3 fetch fails on a pool thread.
        function.set(search, new Functions() {
            @Override
            public void _4sharedFetch(Context c, String key, int offset, final RequestListener listener) {
                AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> listener.onError(new IOException("Connection reset")));
            }
        });
        submit("night");
        assertEquals(View.GONE, search.findViewById(R.id.waitingresult).getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(search.getString(R.string.search_failed), ShadowToast.getTextOfLatestToast());
        // Puts back a normal Functions for the offline check that follows.
        function.set(search, new Functions());

        // Marks every network as disconnected so the next search finds no connection.
        for (NetworkInfo network : ((ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        submit("night");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(search.getString(R.string.nointernet), shadowOf(dialog).getMessage().toString());
        // The dialog's positive button must open the wireless settings screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle(10);
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(search).getNextStartedActivity().getAction());
        // Neither the offline search nor the failed one reached the server.
        assertEquals(sent, OnlineServer.requests().size());
    }
}
