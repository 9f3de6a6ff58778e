/*
 * Robolectric tests drive MainActivity's six tabs, the list, edit and settings screens and the
 * media scan service, checking both what the rows show and what the database, session and media
 * store hold afterwards. Before each test launch() records two downloads, gives each an empty
 * cached file, and then launches the app. The helpers act as a user would: tab() switches the
 * pager and returns the page's list or grid, menu() picks a row's popup item through the adapter's
 * "popup" field, and type() and press() answer the latest alert dialog. shown(), titles() and
 * members() reduce rows, stored lists and playlists to comma-joined titles for comparison, and
 * service() reads the last started service request.
 */
package com.pelnotra.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.pelnotra.pro.db.DatabaseHelper;
import com.pelnotra.pro.db.DbAdapter;
import com.pelnotra.pro.host.Device;
import com.pelnotra.pro.model.AlbumObj;
import com.pelnotra.pro.model.ArtistObj;
import com.pelnotra.pro.model.EditObject;
import com.pelnotra.pro.model.FolderObj;
import com.pelnotra.pro.model.JamendoObj;
import com.pelnotra.pro.model.SongsObj;
import com.pelnotra.pro.model._4sharedObj;
import com.pelnotra.pro.service.MediaScannerService;
import com.pelnotra.pro.settings.SettingsActivity;
import com.pelnotra.pro.utils.AppSession;
import com.pelnotra.pro.utils.FileCache;
import com.pelnotra.pro.utils.MediaCollection;
import com.talsalix.musicalice.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPowerManager;

/** The local library: songs, folders, albums, artists, library, playlists, edit, settings and media scan, from MainActivity, on the stand-in media store. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryTest {

    /**
     * The application context, not the activity, backs the database and session handles used in
     * the assertions.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private DbAdapter db;
    private AppSession session;
    private MainActivity main;

    /** Two downloaded songs (Site2, Site3) with their files, then the launch. */
    @Before
    public void launch() throws Exception {
        Device.install();
        db = new DbAdapter(app);
        session = new AppSession(app);
        for (SongsObj song : new SongsObj[] {
                new JamendoObj("j7", 200000, "Harbour Lights", "Ada Vey", "NULL", "http://localhost/j7.mp3", "", 3000000, 1,
                        "http://localhost/s/j7", 0, "jamendo"),
                new _4sharedObj("f9", 150000, "Wire Song", "Bo Lund", "NULL", "http://localhost/f9", "", 7000000, 1, "4shared") }) {
            // The records are written before the launch so the app sees them when it starts.
            db.CreateDownloadedRecord(song, 1);
            // An empty file at each cache path gives the record a file on disk, which later tests
            // delete or check for.
            new FileOutputStream(new FileCache(app).getFile(song)).close();
        }
        main = Device.launch();
    }

    @Test
    public void songsTabPlaysAndItsRowMenuQueuesRingsFavouritesAddsToPlaylistsAndDeletes() throws Exception {
        AdapterView<?> songs = tab(0);
        // The eight media-store songs in title order, then the two downloads after them.
        assertEquals("Cold Morning, Evening Train, Glass River, Lanterns, Low Tide, Paper Boats, Salt and Cedar, "
                + "Signal Fires, Harbour Lights, Wire Song", shown(songs));
        // Tapping row 2 asks the player service to play index 2 and fills the recent playlist with
        // every song shown.
        songs.performItemClick(null, 2, 2);
        assertEquals("playsong 2", service());
        assertEquals(shown(songs), members(session.Player_recent_id));

        menu(songs, 0, R.id.action_add_to_queue);
        assertEquals("add_to_queue", service().split(" ")[0]);
        // Queueing appends to the recent list, so after the ten songs from the earlier tap, row
        // 0's Cold Morning comes last.
        assertTrue(members(session.Player_recent_id).endsWith("Wire Song, Cold Morning"));
        menu(songs, 1, R.id.action_default_ringtone);
        // ringtone() gives "title is_ringtone", so the 1 shows the store row is flagged as a
        // ringtone.
        assertEquals("Evening Train 1", ringtone());
        menu(songs, 2, R.id.action_add_favorite);
        assertEquals("Glass River", members(session.Player_favirate_id));
        menu(songs, 3, R.id.action_add_to_playlist);
        // The neutral button opens the new-playlist dialog; naming it "Road" creates it and adds
        // row 3, Lanterns.
        press(DialogInterface.BUTTON_NEUTRAL);
        type("Road");
        menu(songs, 4, R.id.action_add_to_playlist);
        // Item 2 in the chooser is Road, after Favorites and Played Recent, so Low Tide joins
        // Lanterns there.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("Lanterns, Low Tide", titles(db.GetPlayListMember(db.PlayLists().get(2).get_id())));

        // Row 9 goes before row 8 so that deleting one download leaves the other at the index used
        // next.
        menu(songs, 9, R.id.action_delete);
        menu(songs, 8, R.id.action_delete);
        // The path is read before the delete because row 0 holds another song afterwards.
        File coldMorning = new File(((SongsObj) songs.getItemAtPosition(0)).get_data());
        menu(songs, 0, R.id.action_delete);
        assertFalse(coldMorning.exists());
        String left = "Evening Train, Glass River, Lanterns, Low Tide, Paper Boats, Salt and Cedar, Signal Fires";
        assertEquals(left, shown(songs));
        // The store query must drop the deleted song too, not just the tab.
        assertEquals(left, titles(new MediaCollection().makeSongQuery(app)));
        assertEquals("", titles(db.DownloadedRecord()));
    }

    @Test
    public void settingsFromTheMainMenuSortTheSongsOnResumeAndOpenTheDeleteArtDialog() {
        AdapterView<?> songs = tab(0);
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_settings));
        ListView prefs = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get().getListView();
        String[] firstThree = { "Glass River, Cold Morning, Lanterns", "*, *, Salt and Cedar", "Harbour Lights, Evening Train, Cold Morning",
                "Wire Song, Low Tide, Lanterns", "Cold Morning, Evening Train, Glass River", "Wire Song, Signal Fires, Salt and Cedar" };
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        for (int i = 0; i < firstThree.length; i++) {
            // Item 0 is the sort preference; its list dialog's entry i picks the sort order
            // checked in firstThree[i].
            prefs.performItemClick(null, 0, 0);
            Device.idle(100);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
            Device.idle(100);
            // Pausing and resuming MainActivity is what applies the new sort to the songs tab in
            // this test.
            instrumentation.callActivityOnPause(main);
            instrumentation.callActivityOnResume(main);
            Device.idle(100);
            // Both downloads are stored in the same second, so their date order is left open.
            assertEquals(firstThree[i], shown(songs).replaceAll("Harbour Lights|Wire Song", i < 2 ? "*" : "$0").substring(0, firstThree[i].length()));
        }
        // Item 1 opens the dialog for deleting album pictures; its positive button must close it.
        prefs.performItemClick(null, 1, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Delete album pictures", shadowOf(dialog).getTitle().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void foldersTabListsTheFoldersOpensOneAndItsMenuPlaysShufflesQueuesAndAdds() throws Exception {
        AdapterView<?> folders = tab(1);
        // Three store folders, then Downloaded for the cached downloads.
        assertEquals("Download, Mira Lane, Tidewater, Downloaded", shown(folders));
        assertEquals("Glass River, Cold Morning, Lanterns", shown(open(folders, 1)));
        playShuffleQueueAdd(folders, 2, "Paper Boats, Low Tide");
    }

    @Test
    public void albumsTabOpensEditsAndPicturesAnAlbum() throws Exception {
        // Arguments: tab index, expected cells, the cell opened, its songs, the edit-record type
        // and the request code the picture pick must carry.
        grid(2, "Northern Lights, Small Hours, Tidewater, Downloaded", 2, "Low Tide, Paper Boats", "album", 4102);
    }

    @Test
    public void artistsTabOpensEditsAndPicturesAnArtist() throws Exception {
        grid(3, "Mira Lane, Oskar Fenn, The Quiet Harbors", 1, "Evening Train, Signal Fires", "artist", 4101);
    }

    @Test
    public void libraryTabPlaysRingsRenamesAndDeletesDownloads() throws Exception {
        AdapterView<?> library = tab(4);
        assertEquals("Harbour Lights, Wire Song", shown(library));
        // Tapping row 1 plays index 1 and puts both downloads in the recent list.
        library.performItemClick(null, 1, 1);
        assertEquals("playsong 1", service());
        assertEquals("Harbour Lights, Wire Song", members(session.Player_recent_id));
        menu(library, 0, R.id.action_default_ringtone);
        assertEquals("Harbour Lights 1", ringtone());
        menu(library, 0, R.id.action_rename);
        type("Harbour Lights (live)");
        assertEquals("Harbour Lights (live), Wire Song", shown(library));
        // Deleting row 1 leaves only the renamed download, in the tab and in the stored records
        // alike.
        menu(library, 1, R.id.action_delete);
        assertEquals("Harbour Lights (live)", shown(library));
        assertEquals("Harbour Lights (live)", titles(db.DownloadedRecord()));
    }

    @Test
    public void playlistsTabCreatesListsQueuesPlaysRenamesAndDeletesAndItsListDeletesMembersOnly() throws Exception {
        AdapterView<?> lists = tab(5);
        MenuBuilder menu = new MenuBuilder(main);
        // Builds the options menu into a standalone MenuBuilder so the visibility of the
        // add-playlist item on this tab can be checked.
        main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertTrue(menu.findItem(R.id.action_add_playlist).isVisible());
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_add_playlist));
        type("Road");
        assertEquals("Favorites, Played Recent, Road", shown(lists));
        // Road comes after the two built-in lists, so it is at index 2.
        long road = db.PlayLists().get(2).get_id();
        SongsObj glassRiver = new MediaCollection().makeSongQuery(app).get(2);
        // Glass River is index 2 of the store query; "j7" is the Harbour Lights download, added
        // second.
        db.AddPlayListMember(glassRiver.get_songid(), road, 0);
        db.AddPlayListMember("j7", road, 1);

        menu(lists, 2, R.id.action_add_to_queue);
        // Queueing Road fills the recent list with its two members in their order.
        assertEquals("Glass River, Harbour Lights", members(session.Player_recent_id));
        assertEquals("add_to_queue", service().split(" ")[0]);
        menu(lists, 2, R.id.action_play);
        assertEquals("playsong 0", service());
        menu(lists, 2, R.id.action_rename);
        type("Road trip");
        assertEquals("Favorites, Played Recent, Road trip", shown(lists));

        AdapterView<?> members = open(lists, 2);
        assertEquals("Glass River, Harbour Lights", shown(members));
        // Deleting a member from an opened playlist removes only the membership: the file and the
        // eight store songs remain.
        menu(members, 0, R.id.action_delete);
        assertEquals("Harbour Lights", shown(members));
        assertEquals("Harbour Lights", titles(db.GetPlayListMember(road)));
        assertTrue(new File(glassRiver.get_data()).exists());
        assertEquals(8, new MediaCollection().makeSongQuery(app).size());

        menu(lists, 2, R.id.action_delete);
        assertEquals("Favorites, Played Recent", shown(lists));
        assertEquals("[Favorites, Played Recent]", db.PlayLists().toString());
    }

    @Test
    public void scanFromTheMainMenuHandsTheStorageFilesToTheMediaScanner() throws Exception {
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_scan));
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MediaScannerService.class.getName(), scan.getComponent().getClassName());
        // The intent service runs its handler right here, so the paths it handed over can be read
        // back at once.
        Robolectric.buildIntentService(MediaScannerService.class, scan).create().handleIntent();
        Set<String> paths = ShadowMediaScannerConnection.getSavedPaths();
        File root = Environment.getExternalStorageDirectory();
        // Canonical paths are compared, so both sides agree however the storage root is written.
        assertTrue(paths.contains(new File(root, "Music/Tidewater/Low Tide.mp3").getCanonicalPath()));
        assertTrue(paths.contains(new File(root, "Downloaded/jamendo_j7.mp3").getCanonicalPath()));
    }

    @Test
    public void downloadsEntriesUnknownArtistAndBlankPlaylistNames() throws Exception {
        // A file without tags, as a device's scanner lists it.
        ContentValues untagged = new ContentValues();
        untagged.put(MediaStore.Audio.Media.DATA, new File(Environment.getExternalStorageDirectory(), "Recordings/rec1.mp3").getPath());
        untagged.put(MediaStore.Audio.Media.TITLE, "rec1");
        untagged.put(MediaStore.Audio.Media.ARTIST, "<unknown>");
        untagged.put(MediaStore.Audio.Media.ARTIST_ID, 99);
        untagged.put(MediaStore.Audio.Media.ALBUM, "Recordings");
        untagged.put(MediaStore.Audio.Media.ALBUM_ID, 99);
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, untagged);

        AdapterView<?> folders = tab(1);
        // The last folder and the last album are the downloads, each opening only the two
        // downloaded songs.
        assertEquals("Harbour Lights, Wire Song", shown(open(folders, folders.getCount() - 1)));
        AdapterView<?> albums = tab(2);
        assertEquals("Harbour Lights, Wire Song", shown(open(albums, albums.getCount() - 1)));
        AdapterView<?> artists = tab(3);
        // The untagged row's "<unknown>" artist comes first in the artists grid.
        assertEquals("<unknown>", shown(artists).split(", ")[0]);
        assertEquals("rec1, Harbour Lights, Wire Song", shown(open(artists, 0)));
        menu(artists, 0, R.id.action_play);
        // Playing that artist's menu leaves only the two downloads in the recent list, without
        // rec1.
        assertEquals("Harbour Lights, Wire Song", members(session.Player_recent_id));

        menu(tab(0), 0, R.id.action_add_to_playlist);
        press(DialogInterface.BUTTON_NEUTRAL);
        // A name of spaces, from the song menu, and an empty name, from the playlists menu, both
        // must create no playlist.
        type("  ");
        // Switching to the playlists tab first makes the add-playlist menu item reach its handler.
        tab(5);
        shadowOf(main).clickMenuItem(R.id.action_add_playlist);
        type("");
        assertEquals("[Favorites, Played Recent]", db.PlayLists().toString());
    }

    @Test
    public void aScanThatFindsNoFileLetsTheDeviceSleep() throws Exception {
        // An empty temporary directory as external storage gives the scan no file at all.
        ShadowEnvironment.setExternalStorageDirectory(Files.createTempDirectory("empty"));
        Robolectric.buildIntentService(MediaScannerService.class, new Intent(app, MediaScannerService.class)).create().handleIntent();
        // The wake lock the service took must be released even with nothing to scan.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aCollectionThatOpenedAnAlbumArtistOrFolderStillListsAllSongsAndFolders() {
        MediaCollection collection = new MediaCollection();
        // One collection runs album, per-album, per-artist and per-folder queries, and its full
        // song and folder lists must still come out whole afterwards.
        collection.makeAlbumQuery(app);
        collection.makeSongQueryByAlbum(app, 1L);
        collection.makeSongQueryByArtist(app, 1L);
        assertEquals(8, collection.makeSongQuery(app).size());
        collection.makeSonginsideFolderQuery(app, 1L);
        List<FolderObj> folders = collection.makeFolderQuery(app);
        assertEquals("3 Tidewater", folders.size() + " " + folders.get(2).getBucket_display_name());
    }

    @Test
    public void anAlbumWithoutRecordedArtworkGetsThePictureBesideItsSongs() {
        ContentValues encore = new ContentValues();
        encore.put(MediaStore.Audio.Media.DATA, new File(Environment.getExternalStorageDirectory(), "Music/Mira Lane/Encore.mp3").getPath());
        encore.put(MediaStore.Audio.Media.TITLE, "Encore");
        encore.put(MediaStore.Audio.Media.ALBUM, "Live");
        encore.put(MediaStore.Audio.Media.ALBUM_ID, 77);
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, encore);
        AlbumObj live = new MediaCollection().makeAlbumQuery(app).get(0);
        // Album 77 has no artwork row, so its art is taken as the album-art content URI built from
        // that id.
        assertEquals("Live content://media/external/audio/albumart/77", live.getAlbum() + " " + live.getAlbum_art());
    }

    @Test
    public void aDownloadSetAsRingtoneTwiceStaysTheRingtoneAndKeepsItsFile() {
        SongsObj song = db.DownloadedRecord().get(0);
        new MediaCollection().makesRingtone(app, song);
        // Setting the same download twice must leave one ringtone row and keep the cached file.
        new MediaCollection().makesRingtone(app, song);
        assertEquals("Harbour Lights 1", ringtone());
        assertTrue(new FileCache(app).getFile(song).exists());
    }

    @Test
    public void editRecordsAndDownloadsGetTheirOwnIds() {
        db.UpdateEditPicRecord(new EditObject(1, "album", "content://pic"));
        // One edit record and the two downloads from launch() must each have an _id, counted as "1
        // 2".
        assertEquals("1 2", DatabaseUtils.stringForQuery(new DatabaseHelper(app).getReadableDatabase(),
                "SELECT (SELECT COUNT(_id) FROM table_editrecords) || ' ' || (SELECT COUNT(_id) FROM table_downloaded_song)", null));
    }

    /** Album or artist grid: its cells, a cell's songs, its menus, Edit and manage picture. */
    private void grid(int tab, String cells, int pos, String songs, String type, int request) throws Exception {
        AdapterView<?> grid = tab(tab);
        assertEquals(cells, shown(grid));
        assertEquals(songs, shown(open(grid, pos)));
        playShuffleQueueAdd(grid, pos, songs);

        // The edit menu starts EditActivity, built here from the started intent.
        menu(grid, pos, R.id.action_edit);
        Activity edit = Robolectric.buildActivity(EditActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        boolean album = type.equals("album");
        ((CheckBox) edit.findViewById(album ? R.id.album_name_rename_checkBox : R.id.artist_name_rename_checkBox)).setChecked(true);
        ((EditText) edit.findViewById(album ? R.id.album_name_rename_editText : R.id.artist_name_rename_editText)).setText("Renamed");
        ((CheckBox) edit.findViewById(R.id.track_count_checkBox)).setChecked(true);
        ((EditText) edit.findViewById(R.id.track_count_editText)).setText(""); // a cleared count keeps its value
        // Done must save and finish the activity.
        assertTrue(shadowOf(edit).clickMenuItem(R.id.action_done));
        assertTrue(edit.isFinishing());
        tab(5); // the cells are bound anew when the user comes back to the tab
        grid = tab(tab);
        assertEquals("Renamed", first(cell(grid, pos), TextView.class).getText().toString());

        menu(grid, pos, R.id.action_manage_picture);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // Action and request code are joined so one assert checks both, e.g. the pick action
        // followed by 4102.
        assertEquals(Intent.ACTION_PICK + request, pick.intent.getAction() + pick.requestCode);
        Uri picture = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "Music/Mira Lane/cover.png"));
        // Returns the chosen picture to MainActivity as the pick result.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        Device.idle(100);
        // The edit record is keyed by the album's or artist's own id together with the type
        // string.
        long id = album ? ((AlbumObj) grid.getItemAtPosition(pos)).get_id() : ((ArtistObj) grid.getItemAtPosition(pos)).get_id();
        assertEquals(picture.toString(), db.FetchEditRecord(id, type).get_pic());
        ImageView shown = (ImageView) cell(grid, pos).findViewById(R.id.ic_song_imageView);
        assertEquals(8, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth()); // the 8x8 cover, not the placeholder
    }

    private void playShuffleQueueAdd(AdapterView<?> list, int pos, String songs) throws Exception {
        menu(list, pos, R.id.action_play);
        assertEquals("playsong 0", service());
        assertEquals(songs, members(session.Player_recent_id));
        // Shuffle is set to "false" first so the assert can see the shuffle action switch it to
        // "true".
        session.Set_key(session.Player_suffle_play_mode, "false");
        menu(list, pos, R.id.action_shuffle);
        assertEquals("playsong 0 true", service() + " " + session.Get_key(session.Player_suffle_play_mode));
        menu(list, pos, R.id.action_add_to_queue);
        assertEquals("add_to_queue", service().split(" ")[0]);
        // Queueing appends the same songs to the recent list the play filled, so they appear
        // twice.
        assertEquals(songs + ", " + songs, members(session.Player_recent_id));
        menu(list, pos, R.id.action_add_to_playlist);
        // Item 0 of the chooser is Favorites.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(songs, members(session.Player_favirate_id));
    }

    /** Shows a tab as a swipe would and returns its list or grid. */
    private AdapterView<?> tab(int index) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.songsplacepager);
        // No animation, so the page switches at once, as after a finished swipe.
        pager.setCurrentItem(index, false);
        Device.idle(100);
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
        View list = page.findViewById(R.id.search_result_listView);
        // List pages and grid pages use different view ids; the list is tried first.
        return (AdapterView<?>) (list != null ? list : page.findViewById(R.id.gridView_));
    }

    /** Taps a row that opens ListActivity and returns ListActivity's song list. */
    private AdapterView<?> open(AdapterView<?> list, int pos) {
        list.performItemClick(null, pos, pos);
        // The tap starts ListActivity; it is built and set up from that intent so its list can be
        // read.
        Activity opened = Robolectric.buildActivity(ListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Device.idle(100);
        return (AdapterView<?>) opened.findViewById(R.id.list_content).findViewById(R.id.search_result_listView);
    }

    /** Opens a row's popup menu with its menu button and picks an item. */
    private static void menu(AdapterView<?> list, int pos, int item) throws Exception {
        Adapter adapter = list.getAdapter();
        // A fresh row bound with no convert view; clicking its button is what sets the adapter's
        // popup.
        View row = adapter.getView(pos, null, list);
        View button = row.findViewById(R.id.more_menu_option_image);
        (button != null ? button : row.findViewById(R.id.OptionsimageButtonLayout)).performClick();
        Field popup = adapter.getClass().getDeclaredField("popup");
        popup.setAccessible(true);
        // performIdentifierAction returns false when the item is absent, which fails the assert.
        assertTrue(((PopupMenu) popup.get(adapter)).getMenu().performIdentifierAction(item, 0));
        Device.idle(100);
    }

    /** Types into the latest dialog's text field and presses its positive button. */
    private static void type(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The text field is found by walking the dialog's window views, since the dialogs give it
        // no id here.
        first(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Presses a button of the latest dialog; its handler runs on the main looper. */
    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Device.idle(100);
    }

    private static View cell(AdapterView<?> grid, int pos) {
        // Child views exist only for visible rows, so pos must be on screen; index is pos minus
        // the first visible position.
        return grid.getChildAt(pos - grid.getFirstVisiblePosition());
    }

    /** The default ringtone's row in the media store as "title is_ringtone". */
    private String ringtone() {
        // Looks up the store row that the system default ringtone URI points to.
        Cursor row = app.getContentResolver().query(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE),
                new String[] { "title", "is_ringtone" }, null, null, null);
        assertTrue(row.moveToFirst());
        return row.getString(0) + " " + row.getInt(1);
    }

    /** The last PlayerService request as "Key index". */
    private static String service() {
        Intent last = null;
        // Drains every started service intent and keeps the last, so earlier requests in the test
        // don't matter.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
            last = next;
        }
        // index defaults to -1 when the request carries none.
        return last.getStringExtra("Key") + " " + last.getIntExtra("index", -1);
    }

    private String members(String playlistKey) {
        // The session stores playlist ids as strings, so they are parsed before the lookup.
        return titles(db.GetPlayListMember(Long.parseLong(session.Get_key(playlistKey))));
    }

    private static String titles(List<? extends SongsObj> songs) {
        List<String> titles = new ArrayList<String>();
        for (SongsObj song : songs) {
            titles.add(song.getTitle());
        }
        return String.join(", ", titles);
    }

    /** The name each row shows, as the list binds it. */
    private static String shown(AdapterView<?> list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is bound anew with no convert view, so off-screen rows count too; the row's
            // first TextView is taken as its name.
            names.add(first(list.getAdapter().getView(i, null, (ViewGroup) list), TextView.class).getText().toString());
        }
        return String.join(", ", names);
    }

    /**
     * Depth-first search in child order; returns the view itself if it matches, otherwise the
     * first match below it, or null.
     */
    private static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
