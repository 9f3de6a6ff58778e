/*
 * Stands in for the device's media database (MediaStore, the "media" content provider) under
 * Robolectric, which has none. install() registers it and fills it from catalogue/media.tsv the
 * way the device's media scanner would have, creating the song files on external storage.
 * One SQLite table of audio files; albums and artists are views over it.
 */
package com.pelnotra.pro.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

public class MediaStoreProvider extends ContentProvider {

    /** Read from the working directory, which is the project directory under Maven. */
    private static final String CATALOGUE = "stubs/host/catalogue/media.tsv";

    /** An 8x8 PNG, written as cover.png into the folders of songs whose catalogue row says cover=yes. */
    private static final String COVER_PNG =
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mOwyluKFTEMLQkAbOhTQXe1MRkAAAAASUVORK5CYII=";

    /** Any volume (external, external_primary, internal: all share the one table), then what is asked, then an optional id. */
    private static final Pattern PATH =
            Pattern.compile("/[^/]+/(audio/media|file|audio/albums|audio/albumart|audio/artists)(?:/(\\d+))?");

    private SQLiteDatabase db;

    /** Registers the provider under the "media" authority and scans the catalogue into it. */
    public static MediaStoreProvider install(Context context) {
        MediaStoreProvider provider = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // A device also routes user-qualified URIs (content://0@media/...), as RingtoneManager uses them.
        ShadowContentResolver.registerProviderInternal(
                Process.myUserHandle().getIdentifier() + "@" + MediaStore.AUTHORITY, provider);
        try {
            scan(context);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot scan " + CATALOGUE, e);
        }
        return provider;
    }

    /** Creates each catalogue song's file under external storage and inserts its row. */
    private static void scan(Context context) throws IOException {
        Map<String, Long> artists = new HashMap<String, Long>();
        Map<String, Long> albums = new HashMap<String, Long>();
        Map<String, Long> folders = new HashMap<String, Long>();
        File root = Environment.getExternalStorageDirectory();
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(CATALOGUE), "UTF-8"));
        try {
            boolean header = true;
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                if (header) { // title artist album folder duration size date_added year cover
                    header = false;
                    continue;
                }
                String[] f = line.split("\t");
                File dir = new File(root, f[3]);
                dir.mkdirs();
                File song = new File(dir, f[0] + ".mp3");
                write(song, new byte[] { 'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0 });
                File cover = new File(dir, "cover.png");
                if ("yes".equals(f[8]) && !cover.exists()) {
                    write(cover, Base64.decode(COVER_PNG, Base64.DEFAULT));
                }
                ContentValues v = new ContentValues();
                v.put(MediaStore.Audio.Media.DATA, song.getAbsolutePath());
                v.put(MediaStore.Audio.Media.DISPLAY_NAME, song.getName());
                v.put(MediaStore.Audio.Media.TITLE, f[0]);
                v.put(MediaStore.Audio.Media.ARTIST, f[1]);
                v.put(MediaStore.Audio.Media.ARTIST_ID, idOf(artists, f[1]));
                v.put(MediaStore.Audio.Media.ALBUM, f[2]);
                v.put(MediaStore.Audio.Media.ALBUM_ID, idOf(albums, f[2]));
                v.put(MediaStore.Files.FileColumns.PARENT, idOf(folders, f[3]));
                v.put(MediaStore.Audio.Media.BUCKET_DISPLAY_NAME, dir.getName());
                v.put(MediaStore.Audio.Media.DURATION, Long.parseLong(f[4]));
                v.put(MediaStore.Audio.Media.SIZE, Long.parseLong(f[5]));
                v.put(MediaStore.Audio.Media.DATE_ADDED, Long.parseLong(f[6]));
                v.put(MediaStore.Audio.Media.YEAR, Integer.parseInt(f[7]));
                v.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
                v.put(MediaStore.Audio.Media.IS_MUSIC, 1);
                v.put(MediaStore.Audio.Albums.ALBUM_ART, cover.exists() ? cover.getAbsolutePath() : null);
                context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
            }
        } finally {
            in.close();
        }
    }

    private static long idOf(Map<String, Long> ids, String name) {
        if (!ids.containsKey(name)) {
            ids.put(name, Long.valueOf(ids.size() + 1));
        }
        return ids.get(name);
    }

    private static void write(File file, byte[] bytes) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // album_art is the scanner's record of the artwork file found beside a song, read by the albums view.
        // As on the device, one file has one row: a second insert of a path fails.
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT,"
                + " title TEXT, duration INTEGER, artist_id INTEGER, artist TEXT, album_id INTEGER, album TEXT,"
                + " year INTEGER, date_added INTEGER, _size INTEGER, mime_type TEXT, media_type INTEGER DEFAULT "
                + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO + ", is_music INTEGER DEFAULT 1,"
                + " is_ringtone INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0,"
                + " parent INTEGER, bucket_display_name TEXT, album_art TEXT)");
        db.execSQL("CREATE VIEW audio_albums AS SELECT album_id AS _id, album, MAX(album_art) AS album_art,"
                + " MIN(year) AS minyear, MAX(year) AS maxyear, (SELECT a.artist FROM audio a"
                + " WHERE a.album_id = audio.album_id ORDER BY a._id LIMIT 1) AS artist, COUNT(*) AS numsongs"
                + " FROM audio WHERE is_music != 0 GROUP BY album_id");
        db.execSQL("CREATE VIEW audio_artists AS SELECT artist_id AS _id, artist,"
                + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks"
                + " FROM audio WHERE is_music != 0 GROUP BY artist_id");
        return true;
    }

    private static Matcher match(Uri uri) {
        Matcher m = PATH.matcher(uri.getPath());
        if (!m.matches()) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return m;
    }

    private static String table(Matcher m) {
        return m.group(1).endsWith("artists") ? "audio_artists"
                : m.group(1).startsWith("audio/album") ? "audio_albums" : "audio";
    }

    private static String where(Matcher m, String selection) {
        return m.group(2) == null ? selection : DatabaseUtils.concatenateWhere("_id = " + m.group(2), selection);
    }

    /** Runs the caller's selection and sort order through SQLiteQueryBuilder, which wraps the selection in parentheses. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Matcher m = match(uri);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(table(m));
        if (m.group(2) != null) {
            builder.appendWhere("_id = " + m.group(2));
        }
        return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(match(uri)), null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Matcher m = match(uri);
        return db.update(table(m), values, where(m, selection), selectionArgs);
    }

    /** Deletes the rows and, as the device does, the files of the audio rows among them. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Matcher m = match(uri);
        if (table(m).equals("audio")) {
            Cursor files = db.query("audio", new String[] { "_data" }, where(m, selection), selectionArgs, null, null, null);
            while (files.moveToNext()) {
                new File(files.getString(0)).delete();
            }
            files.close();
        }
        return db.delete(table(m), where(m, selection), selectionArgs);
    }

    /** The MIME type of one audio row (RingtoneManager checks it), else null. */
    @Override
    public String getType(Uri uri) {
        Matcher m = PATH.matcher(uri.getPath());
        if (!m.matches() || m.group(2) == null || !table(m).equals("audio")) {
            return null;
        }
        return DatabaseUtils.stringForQuery(db, "SELECT (SELECT mime_type FROM audio WHERE _id = " + m.group(2) + ")", null);
    }

    /**
     * Opens an album's artwork file (content://media/external/audio/albumart/<album id>). As the
     * device does, an album with no recorded artwork gets the cover.png beside its first song, if any.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Matcher m = match(uri);
        String art = null;
        if (m.group(1).equals("audio/albumart") && m.group(2) != null) {
            art = DatabaseUtils.stringForQuery(db, "SELECT (SELECT album_art FROM audio_albums WHERE _id = " + m.group(2) + ")", null);
            String song = DatabaseUtils.stringForQuery(db, "SELECT (SELECT _data FROM audio WHERE album_id = " + m.group(2) + " ORDER BY _id LIMIT 1)", null);
            if (art == null && song != null) {
                art = new File(new File(song).getParentFile(), "cover.png").getPath();
            }
        }
        if (art == null || !new File(art).isFile()) {
            throw new FileNotFoundException("No artwork for " + uri);
        }
        return ParcelFileDescriptor.open(new File(art), ParcelFileDescriptor.MODE_READ_ONLY);
    }
}
