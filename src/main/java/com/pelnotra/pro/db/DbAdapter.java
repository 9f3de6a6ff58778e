/*
 * Stores songs fetched from SoundCloud, Jamendo and 4shared in an SQLite database through
 * DatabaseHelper, along with user playlists, their members, and per-object tag and picture edits.
 * Each method that calls open() runs as one unit. open() creates a helper, gets a writable
 * database and begins a transaction; the method does its work and marks the transaction
 * successful; close() in a finally block then ends it, so a thrown exception rolls back every
 * write made in that call. The private FetchDownloadedRecord skips that cycle and reads through
 * the database field, so it works only inside a call that has already opened it. Downloaded rows
 * are turned back into the matching song subclass by their source-type text. A playlist member
 * points either at a downloaded row or at a song looked up through MediaCollection.
 */
package com.pelnotra.pro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.pelnotra.pro.model.AlbumObj;
import com.pelnotra.pro.model.EditObject;
import com.pelnotra.pro.model.FolderObj;
import com.pelnotra.pro.model.JamendoObj;
import com.pelnotra.pro.model.PlayListObj;
import com.pelnotra.pro.model.SongsObj;
import com.pelnotra.pro.model.SoundCloudObj;
import com.pelnotra.pro.model._4sharedObj;
import com.pelnotra.pro.utils.FileCache;
import com.pelnotra.pro.utils.MediaCollection;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * No connection is kept between calls: each open() replaces database and dbHelper. One instance
 * must therefore not run two of its transactional methods at once, and a transactional method must
 * not call another public one while its own transaction is open.
 */
public class DbAdapter {

	private final String				TAG	= getClass().getSimpleName();

	private Context						context;

	/**
	 * Replaced with a new helper on every open() and closed by close(); null until the first
	 * open().
	 */
	private DatabaseHelper				dbHelper;
	/**
	 * Valid only between open() and close(); FetchDownloadedRecord relies on its caller having set
	 * it.
	 */
	private SQLiteDatabase				database;	// Variable to hold the
													// database instance

	// DB SCHEMA
	public String						KEY_ID									= "_id";

	// DOWNLOAD SONG TABLE
	public String						KEY_DOWNLOADED_SONG_SONG_ID				= "song_id";
	public String						KEY_DOWNLOADED_SONG_DATA				= "_data";
	public String						KEY_DOWNLOADED_SONG_TITLE				= "title";
	public String						KEY_DOWNLOADED_SONG_DURATION			= "duration";
	public String						KEY_DOWNLOADED_SONG_DOWNLOADFLAG		= "downloadedFlag";
	public String						KEY_DOWNLOADED_SONG_GENRE				= "genre";
	public String						KEY_DOWNLOADED_SONG_ARTWORK_URL			= "artwork_url";
	public String						KEY_DOWNLOADED_SONG_DATE_ADDED			= "date_added";
	public String						KEY_DOWNLOADED_SONG_SIZE				= "_size";
	public String						KEY_DOWNLOADED_SONG_STREAMING_URL		= "streaming_url";
	public String						KEY_DOWNLOADED_SONG_POSITION			= "position";
	/**
	 * Text read back from this column is compared case-insensitively with "soundcloud", "jamendo"
	 * and "4shared" to choose the object type; rows with any other value are left out of results.
	 */
	public String						KEY_DOWNLOADED_SONG_SOURCETYPE			= "sourceType" ;

	// PLAYLIST TABLE
	public String						KEY_PLAYLIST_VALUE						= "_value";

	// Playlist member table
	public String						KEY_PLAYLIST_MEMBER_SONGID				= "song_id";
	public String						KEY_PLAYLIST_MEMBER_PLAYLIST_ID			= "playlist_id";
	/**
	 * Stored as the caller gives it; GetPlayListMember branches on whether it is 0.
	 */
	public String						KEY_PLAYLIST_MEMBER_DOWNLOADED			= "downloaded";
	/**
	 * Filled with Date.toString() text, not epoch seconds as the downloaded table's date_added is.
	 */
	public String						KEY_PLAYLIST_MEMBER_DATE				= "date";

	// EDIT RECORDS
	public String						KEY_EDITRECORDS_OBJECT_ID				= "obj_id";
	/**
	 * Together with the object id this identifies one edit row; the update methods look up by this
	 * pair before choosing between UPDATE and INSERT.
	 */
	public String						KEY_EDITRECORDS_OBJECT_TYPE				= "obj_type";
	public String						KEY_EDITRECORDS_NAME					= "_name";
	public String						KEY_EDITRECORDS_TRACK					= "_track";
	public String						KEY_EDITRECORDS_YEAR					= "_year";
	public String						KEY_EDITRECORDS_GENRE					= "_genre";
	public String						KEY_EDITRECORDS_PIC						= "_pic";
	
	// Tables
	private String						TABLE_DOWNLOADED_SONG					= "table_downloaded_song";
	private String						TABLE_PLAYLIST							= "table_my_playlist";
	private String						TABLE_PLAYLIST_MEMBER					= "table_my_playlist_memeber";
	private String						TABLE_EDITRECORDS						= "table_editrecords";
	// Method to open the db helper class. Allows write access to the database
	// therefore we can write new entries too
	private DbAdapter open() throws SQLException {
		// A new helper is created on every call, so the previous one must already have been closed
		// by close().
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		// Each open() starts a transaction; nothing written is kept unless
		// setTransactionSuccessful() is called before close().
		database.beginTransaction();
		return this;
	}

	private void close() {
		// endTransaction commits only if setTransactionSuccessful() was called since
		// beginTransaction(), otherwise it rolls back; the helper is closed afterwards, so
		// database must not be used again until the next open().
		database.endTransaction();
		dbHelper.close();
	}

	public DbAdapter(Context context) {
		this.context = context;
	}

	// Root folder
	public FolderObj FolderRecord() {
		// Describes the app's cache directory as a folder with -1 as its id and 0 as its last
		// argument, without touching the database.
		FileCache fileCache = new FileCache(context);
		return new FolderObj(-1, fileCache.cacheDir.getName(), fileCache.cacheDir.getPath(), 0);
	}

	// Album

	public AlbumObj AlbumRecord() {
		FileCache fileCache = new FileCache(context);
		// The count comes from DownloadedRecord(), which opens and closes its own transaction, so
		// only rows whose download flag is 1 are counted.
		return new AlbumObj(-1, fileCache.cacheDir.getName(), DownloadedRecord().size());
	}

	/**
	 * Inserts one row for a SoundCloud, Jamendo or 4shared song in its own transaction, storing
	 * the given flag in downloadedFlag; which values are bound depends on the runtime type of
	 * song.
	 */
	public void CreateDownloadedRecord(SongsObj song, int downloadedFlag) {

		try {
			open();
			// Read once so that date_added holds the time of this insert.
			Calendar c = Calendar.getInstance();
			
			String sql = "INSERT INTO "
					+ TABLE_DOWNLOADED_SONG
					+ " ("
					+ KEY_DOWNLOADED_SONG_SONG_ID
					+ ", "
					+ KEY_DOWNLOADED_SONG_DATA
					+ ", "
					+ KEY_DOWNLOADED_SONG_TITLE
					+ ", "
					+ KEY_DOWNLOADED_SONG_DURATION
					+ ", "
					+ KEY_DOWNLOADED_SONG_DOWNLOADFLAG
					+ ", "
					+ KEY_DOWNLOADED_SONG_GENRE
					+ ", "
					+ KEY_DOWNLOADED_SONG_ARTWORK_URL
					+ ", "
					+ KEY_DOWNLOADED_SONG_DATE_ADDED
					+ ", "
					+ KEY_DOWNLOADED_SONG_SIZE
					+ ", "
					+ KEY_DOWNLOADED_SONG_STREAMING_URL
					+ ", "
					+ KEY_DOWNLOADED_SONG_POSITION
					+ ", "
					+ KEY_DOWNLOADED_SONG_SOURCETYPE + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

			SQLiteStatement stmt = database.compileStatement(sql);
		
			
			// If song is none of the three handled types nothing is bound, and the insert runs
			// with every parameter unbound, which SQLite treats as NULL.
			if ( song instanceof SoundCloudObj){
				
				
				SoundCloudObj soundCloud = (SoundCloudObj) song ;
				
				stmt.bindString(1, soundCloud.get_songid());// song id
				stmt.bindString(2, soundCloud.get_data());// path
				stmt.bindString(3, soundCloud.getTitle());// title
				stmt.bindLong(4, soundCloud.getDuration());// duration
				stmt.bindLong(5, downloadedFlag);// downloaded flag
				stmt.bindString(6, soundCloud.getGenre());// genre
				stmt.bindString(7, soundCloud.getArtwork_url());// artwork
				// Milliseconds are divided by 1000, cast to int and stored as text: 1,234,567,890
				// ms becomes "1234567". An int holds seconds only up to 2,147,483,647 before the
				// cast wraps.
				stmt.bindString(8, String.valueOf((int) (c.getTimeInMillis() / 1000)));// created At
				stmt.bindLong(9, soundCloud.get_size());// size
				// Binds the four-letter text "NULL", not an SQL NULL, so readers get that string
				// back from streaming_url; only Jamendo rows carry a real streaming URL and
				// position.
				stmt.bindString(10, "NULL");// song_url
				// -1 fills the position column for sources that have no position.
				stmt.bindLong(11, -1);// position
				stmt.bindString(12, soundCloud.getSourceType());// sourcetype
				
			} else if ( song instanceof JamendoObj){
				
				JamendoObj jamendo = (JamendoObj) song ;
				
				stmt.bindString(1, jamendo.get_songid());// song id
				stmt.bindString(2, jamendo.get_data());// path
				stmt.bindString(3, jamendo.getTitle());// title
				stmt.bindLong(4, jamendo.getDuration());// duration
				stmt.bindLong(5, downloadedFlag);// downloaded flag
				stmt.bindString(6, jamendo.getGenre());// genre
				stmt.bindString(7, jamendo.getArtwork_url());// artwork
				stmt.bindString(8, String.valueOf((int) (c.getTimeInMillis() / 1000)));// created At
				stmt.bindLong(9, jamendo.get_size());// size
				stmt.bindString(10, jamendo.getStreaming_url());// song_url
				stmt.bindLong(11, jamendo.getPosition());// position
				stmt.bindString(12, jamendo.getSourceType());// sourcetype
				
			} else if ( song instanceof _4sharedObj){
				
				_4sharedObj _4shared = (_4sharedObj) song ;
				
				stmt.bindString(1, _4shared.get_songid());// song id
				stmt.bindString(2, _4shared.get_data());// path
				stmt.bindString(3, _4shared.getTitle());// title
				stmt.bindLong(4, _4shared.getDuration());// duration
				stmt.bindLong(5, downloadedFlag);// downloaded flag
				// bindString throws on a null value, so these defaults keep a 4shared song without
				// genre or artwork from aborting the insert; the SoundCloud and Jamendo branches
				// bind their values unchanged.
				stmt.bindString(6, _4shared.getGenre() == null ? "Unknown artist" : _4shared.getGenre() );// genre
				stmt.bindString(7, _4shared.getArtwork_url() == null ? "NULL" : _4shared.getArtwork_url());// artwork
				stmt.bindString(8, String.valueOf((int) (c.getTimeInMillis() / 1000)));// created At
				stmt.bindLong(9, _4shared.get_size());// size
				stmt.bindString(10, "NULL");// song_url
				stmt.bindLong(11, -1);// position
				stmt.bindString(12, _4shared.getSourceType());// sourcetype
				
			}
			long rowId = stmt.executeInsert();
			Log.e(TAG, "executeInsert " + String.valueOf(rowId));

			stmt.clearBindings();
			stmt.close();

			// inform the db that the transaction was successful. This method
			// has
			// to be called otherwise the transaction will be rolled back
			database.setTransactionSuccessful();
		} finally {
			close();
		}
	}

	/**
	 * Inserts every song in the list with one compiled statement inside a single transaction, so
	 * if any insert throws the whole batch is rolled back. An empty list inserts nothing but still
	 * opens and commits.
	 */
	public void CreateDownloadedRecords(List<SongsObj> songs, int downloadedFlag) {

		try {
			open();
			String sql = "INSERT INTO "
					+ TABLE_DOWNLOADED_SONG
					+ " ("
					+ KEY_DOWNLOADED_SONG_SONG_ID
					+ ", "
					+ KEY_DOWNLOADED_SONG_DATA
					+ ", "
					+ KEY_DOWNLOADED_SONG_TITLE
					+ ", "
					+ KEY_DOWNLOADED_SONG_DURATION
					+ ", "
					+ KEY_DOWNLOADED_SONG_DOWNLOADFLAG
					+ ", "
					+ KEY_DOWNLOADED_SONG_GENRE
					+ ", "
					+ KEY_DOWNLOADED_SONG_ARTWORK_URL
					+ ", "
					+ KEY_DOWNLOADED_SONG_DATE_ADDED
					+ ", "
					+ KEY_DOWNLOADED_SONG_SIZE
					+ ", "
					+ KEY_DOWNLOADED_SONG_STREAMING_URL
					+ ", "
					+ KEY_DOWNLOADED_SONG_POSITION
					+ ", "
					+ KEY_DOWNLOADED_SONG_SOURCETYPE + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

			SQLiteStatement stmt = database.compileStatement(sql);
			
			
			for (SongsObj song : songs) {
				// Taken per song, so songs in one batch can get different date_added seconds.
				Calendar c = Calendar.getInstance();

				if (song instanceof SoundCloudObj ){
					SoundCloudObj soundCloud = (SoundCloudObj) song;
					
				stmt.bindString(1, soundCloud.get_songid());// song id
				stmt.bindString(2, soundCloud.get_data());// path
				stmt.bindString(3, soundCloud.getTitle());// title
				stmt.bindLong(4, soundCloud.getDuration());// duration
				stmt.bindLong(5, downloadedFlag);// downloaded flag
				stmt.bindString(6, soundCloud.getGenre());// genre
				stmt.bindString(7, soundCloud.getArtwork_url());// artwork
				stmt.bindString(8, String.valueOf((int) (c.getTimeInMillis() / 1000)));// created At
				stmt.bindLong(9, soundCloud.get_size());// size
				stmt.bindString(10, "NULL");// song_url
				stmt.bindLong(11, -1);// position
				stmt.bindString(12, soundCloud.getSourceType());// sourcetype
				
				} else if (song instanceof JamendoObj ){
					
					JamendoObj jamendo = (JamendoObj) song ;
					
					stmt.bindString(1, jamendo.get_songid());// song id
					stmt.bindString(2, jamendo.get_data());// path
					stmt.bindString(3, jamendo.getTitle());// title
					stmt.bindLong(4, jamendo.getDuration());// duration
					stmt.bindLong(5, downloadedFlag);// downloaded flag
					stmt.bindString(6, jamendo.getGenre());// genre
					stmt.bindString(7, jamendo.getArtwork_url());// artwork
					stmt.bindString(8, String.valueOf((int) (c.getTimeInMillis() / 1000)));// created At
					stmt.bindLong(9, jamendo.get_size());// size
					stmt.bindString(10, jamendo.getStreaming_url());// song_url
					stmt.bindLong(11, jamendo.getPosition());// position
					stmt.bindString(12, jamendo.getSourceType());// sourcetype
					
				} else if (song instanceof _4sharedObj ){
					
					_4sharedObj _4shared = (_4sharedObj) song ;
					
				stmt.bindString(1, _4shared.get_songid());// song id
				stmt.bindString(2, _4shared.get_data());// path
				stmt.bindString(3, _4shared.getTitle());// title
				stmt.bindLong(4, _4shared.getDuration());// duration
				stmt.bindLong(5, downloadedFlag);// downloaded flag
				stmt.bindString(6, _4shared.getGenre() == null ? "Unknown artist" : _4shared.getGenre());// genre
				stmt.bindString(7, _4shared.getArtwork_url() == null ? "NULL" : _4shared.getArtwork_url());// artwork
				stmt.bindString(8, String.valueOf((int) (c.getTimeInMillis() / 1000)));// created At
				stmt.bindLong(9, _4shared.get_size());// size
				stmt.bindString(10, "NULL");// song_url
				stmt.bindLong(11, -1);// position
				stmt.bindString(12, _4shared.getSourceType());// sourcetype
				
				}
			
				long rowId = stmt.executeInsert();
				Log.e(TAG, "executeInsert " + String.valueOf(rowId));

				// Clearing after each insert keeps one song's values from carrying over to the
				// next, so a song of an unhandled type inserts NULLs instead of repeating the
				// previous row.
				stmt.clearBindings();
			}

			stmt.close();

			// inform the db that the transaction was successful. This method
			// has
			// to be called otherwise the transaction will be rolled back
			database.setTransactionSuccessful();
		} finally {
			close();
		}
	}

	/**
	 * Returns every row whose downloadedFlag is exactly 1, in _id order, rebuilt as SoundCloudObj,
	 * JamendoObj or _4sharedObj by source type. Rows with other flags or an unknown source type
	 * are skipped, and an empty table gives an empty list.
	 */
	public ArrayList<SongsObj> DownloadedRecord() {

		ArrayList<SongsObj> songs = new ArrayList<SongsObj>();

		try {
			open();

			// The flag value is written into the selection rather than bound, so rows inserted
			// with any flag other than 1 never appear here.
			Cursor mCursor = database.query(
					TABLE_DOWNLOADED_SONG, null,
					KEY_DOWNLOADED_SONG_DOWNLOADFLAG + " = 1", null, null,
					null, KEY_ID + " ASC");

			if (mCursor != null) {
				while (mCursor.moveToNext()) {
					
				// The source type chooses the constructor. SoundCloudObj gets fixed false, false
				// and 0 arguments in place of stored values, while JamendoObj also receives the
				// streaming URL and position columns.
				if ( mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_SOURCETYPE)).equalsIgnoreCase("soundcloud")){
					
						SoundCloudObj soundCloud = new SoundCloudObj(
								mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_SONG_ID)),
								mCursor.getLong(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_DURATION)),
								false,
								false,
								mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_TITLE)),
								mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_GENRE)),
								0,
								mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_ARTWORK_URL)),
								mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_DATA)),
								mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_DATE_ADDED)),
								mCursor.getInt(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_SIZE)),
								mCursor.getInt(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_DOWNLOADFLAG)));
					
						songs.add(soundCloud);
					} else if ( mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_SOURCETYPE)).equalsIgnoreCase("jamendo") ){
							
							JamendoObj jamendo = new JamendoObj(
							mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_SONG_ID)),
							mCursor.getLong(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_DURATION)),
							mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_TITLE)),
							mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_GENRE)),
							mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_ARTWORK_URL)),
							mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_DATA)),
							mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_DATE_ADDED)),
							mCursor.getInt(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_SIZE)),
							mCursor.getInt(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_DOWNLOADFLAG)),
							mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_STREAMING_URL)),
							mCursor.getInt(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_POSITION)),
							mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_SOURCETYPE)));
							
							songs.add(jamendo);
							
					} else if ( mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_SOURCETYPE)).equalsIgnoreCase("4shared") ){
						
						_4sharedObj _4shared = new _4sharedObj(
						mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_SONG_ID)),
						mCursor.getLong(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_DURATION)),
						mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_TITLE)),
						mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_GENRE)),
						mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_ARTWORK_URL)),
						mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_DATA)),
						mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_DATE_ADDED)),
						mCursor.getInt(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_SIZE)),
						mCursor.getInt(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_DOWNLOADFLAG)),
						mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_SOURCETYPE)));
						
						songs.add(_4shared);
						
				}
					
				}
				
				mCursor.close();
			}

			// Marked successful even though nothing was written, so close() commits an empty
			// transaction rather than rolling one back.
			database.setTransactionSuccessful();
		} finally {
			close();
		}
		return songs;
	}

	/**
	 * Sets the title of every downloaded row with this song id, whatever its download flag, and
	 * returns true when at least one row changed. An unknown id returns false after an empty,
	 * committed update.
	 */
	public boolean UpdateDownloadedRecord(String song_id, String  name   ) {
		try {
			boolean result 	=	false;
			
			open();
			
			
			ContentValues args = new ContentValues();
			args.put(KEY_DOWNLOADED_SONG_TITLE, name);
			
			int rowsUpdated = database.update(TABLE_DOWNLOADED_SONG, args,
					KEY_DOWNLOADED_SONG_SONG_ID + "= ?", new String[]{song_id});
			
					if ( rowsUpdated <=  0 ){
						result	=	false;
					}else {
						result	=	true;
					}
			
			
			database.setTransactionSuccessful();
			return result;
		} finally {
			close();
		}

	}
	
	/**
	 * Builds one song from the first downloaded row, by _id order, that matches both song id and
	 * flag. Returns null when there is no match or the source type is not one of the three
	 * handled. It does not call open(), so it must run while a caller holds the database open, as
	 * GetPlayListMember does.
	 */
	private SongsObj FetchDownloadedRecord(String song_id ,  int  downloaded  ) {

		SongsObj song = null;

			

			Cursor mCursor = database.query(
					TABLE_DOWNLOADED_SONG,
					null,
					KEY_DOWNLOADED_SONG_SONG_ID + " = ? AND "+ KEY_DOWNLOADED_SONG_DOWNLOADFLAG + " = ?",
					new String[] { song_id , String.valueOf(downloaded) },
					null, null, KEY_ID + " ASC");

			// moveToFirst returns false on an empty result, which leaves song null.
			if (mCursor != null && mCursor.moveToFirst() ) {

				if ( mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_SOURCETYPE)).equalsIgnoreCase("soundcloud")){
					
					song = new SoundCloudObj(
							mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_SONG_ID)),
							mCursor.getLong(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_DURATION)),
							false,
							false,
							mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_TITLE)),
							mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_GENRE)),
							0,
							mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_ARTWORK_URL)),
							mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_DATA)),
							mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_DATE_ADDED)),
							mCursor.getInt(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_SIZE)),
							mCursor.getInt(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_DOWNLOADFLAG)));
					
					} else
					if ( mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_SOURCETYPE)).equalsIgnoreCase("jamendo") ){
						song = new JamendoObj(
								mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_SONG_ID)),
								mCursor.getLong(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_DURATION)),
								mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_TITLE)),
								mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_GENRE)),
								mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_ARTWORK_URL)),
								mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_DATA)),
								mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_DATE_ADDED)),
								mCursor.getInt(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_SIZE)),
								mCursor.getInt(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_DOWNLOADFLAG)),
								mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_STREAMING_URL)),
								mCursor.getInt(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_POSITION)),
								mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_SOURCETYPE)));
					
						
					} else if ( mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_SOURCETYPE)).equalsIgnoreCase("4shared") ){
						
						song = new _4sharedObj(
						mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_SONG_ID)),
						mCursor.getLong(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_DURATION)),
						mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_TITLE)),
						mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_GENRE)),
						mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_ARTWORK_URL)),
						mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_DATA)),
						mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_DATE_ADDED)),
						mCursor.getInt(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_SIZE)),
						mCursor.getInt(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_DOWNLOADFLAG)),
						mCursor.getString(mCursor.getColumnIndex(KEY_DOWNLOADED_SONG_SOURCETYPE)));
					
					} 
				
				
				

				mCursor.close();
			}

		return song;
	}
	
	
	// Create a playlist
	public long CreatePlayList( String list_name) {
		long _id;
		try {
			open();
			
			// Only the name is given; _id is assigned by the table, and executeInsert returns that
			// row id, which becomes the method's result.
			String sql = "INSERT INTO " + TABLE_PLAYLIST + " (" + KEY_PLAYLIST_VALUE + ") VALUES (?)";

			SQLiteStatement stmt = database.compileStatement(sql);
			
			stmt.bindString(1, list_name);
		
			_id = stmt.executeInsert();

			stmt.clearBindings();
			stmt.close();

			// inform the db that the transaction was successful. This method
			// has
			// to be called otherwise the transaction will be rolled back
			database.setTransactionSuccessful();
		} finally {
			close();
		}
		return _id ;
	}

	// All playlists
	public ArrayList<PlayListObj> PlayLists() {
		
		// Returns all playlists in _id order, each as its _id and name; an empty table gives an
		// empty list.
		ArrayList<PlayListObj> playlists	= new ArrayList<PlayListObj>() ;
				
		try {
			open();
			
			Cursor mCursor = database.query(TABLE_PLAYLIST, null,
					null, null, null, null, KEY_ID + " ASC");
			
			if (mCursor != null) {
				while (mCursor.moveToNext()) {
					playlists.add(new PlayListObj(
							mCursor.getLong(mCursor
									.getColumnIndex(KEY_ID)),mCursor.getString(mCursor.getColumnIndex(KEY_PLAYLIST_VALUE))));
					}
				
				mCursor.close();
			}
			
			
			database.setTransactionSuccessful();
		} finally {
			close();
		}
		return playlists ;
	}
	
	
	// RENAME PLAYLIST
	public void RenamePlayList(String pid, String name) {
		// Renames the playlist whose _id matches pid compared as text; a pid that matches no row
		// changes nothing and still commits.
		try {
			open();

			String sql = "UPDATE " + TABLE_PLAYLIST + " SET " + KEY_PLAYLIST_VALUE + "=?"
						+ " WHERE " + KEY_ID +"=?" ;

			SQLiteStatement stmt = database.compileStatement(sql);
			// String.valueOf turns a null name into the text "null" rather than letting bindString
			// fail.
			stmt.bindString(1, String.valueOf(name));
			// Binding NULL makes the WHERE clause compare _id = NULL, which is never true in SQL,
			// so a null pid updates no row.
			if (pid == null) {
				stmt.bindNull(2);
			} else {
				stmt.bindString(2, pid);
			}
			
				stmt.execute();
				stmt.close();

			// inform the db that the transaction was successful. This method
			// has
			// to be called otherwise the transaction will be rolled back
			database.setTransactionSuccessful();
		} finally {
			close();
		}
	}
	
	
	// Delete a playlist
	public void DeletePlayList( long _id) {
		
		// Deletes the playlist and its members in one transaction, so either both deletes are kept
		// or, if one throws, neither is.
		try {
			open();
			
			// Members go first, removing every member row that refers to this playlist id before
			// the playlist row itself is deleted.
			database.delete(TABLE_PLAYLIST_MEMBER, KEY_PLAYLIST_MEMBER_PLAYLIST_ID + " = ?",
					new String[] { String.valueOf(_id) });
			
			database.delete(TABLE_PLAYLIST, KEY_ID + " = ?",
					new String[] { String.valueOf(_id) });
			
			database.setTransactionSuccessful();
		} finally {
			close();
		}
		
	}

	// Remove a song from every playlist
	public void DeleteSongFromPlayList( String song_id) {
		
		// Removes every member row with this song id from all playlists; downloaded-song rows stay
		// in place.
		try {
			open();
			
			database.delete(TABLE_PLAYLIST_MEMBER, KEY_PLAYLIST_MEMBER_SONGID + " = ?",
					new String[] { song_id });
			
			database.setTransactionSuccessful();
		} finally {
			close();
		}
		
	}
	
	
	
	// Add a song to a playlist
	public void AddPlayListMember( String song_id  , Long playlist_id , int downloaded ) {
		// Adds one member row with the given download flag. There is no duplicate check, so adding
		// the same song twice gives two rows and the song appears twice in GetPlayListMember.
		// playlist_id is unboxed for bindLong and must not be null.
		try {
			open();

			String sql = "INSERT INTO " +TABLE_PLAYLIST_MEMBER + " ("
											+KEY_PLAYLIST_MEMBER_PLAYLIST_ID + ", "
											+KEY_PLAYLIST_MEMBER_SONGID + ", "
											+KEY_PLAYLIST_MEMBER_DOWNLOADED + ", "
											+KEY_PLAYLIST_MEMBER_DATE + ") VALUES (?, ?, ?, ?)";

			SQLiteStatement stmt = database.compileStatement(sql);
			
			stmt.bindLong(1, playlist_id);// playlist id
			stmt.bindString(2, song_id);// song id
			stmt.bindLong(3, downloaded);// downloaded  flag
			// Stored as Date.toString() text in the default time zone; no method here reads it
			// back.
			stmt.bindString(4,new Date().toString());
			
			// executeInsert runs while this message is built, so the print line also performs the
			// insert and cannot be removed on its own.
			System.err.println("long ..." +stmt.executeInsert() + " downloaded..."+ downloaded );

			stmt.clearBindings();
			stmt.close();

			// inform the db that the transaction was successful. This method
			// has
			// to be called otherwise the transaction will be rolled back
			database.setTransactionSuccessful();
		} finally {
			close();
		}
	}

	// Replace the members of the recent playlist
	public void ResetRecentPlaylist(Long playlist_id, List<SongsObj> songs) {
		// Replaces all members of the playlist with the given songs, in order, inside one
		// transaction. If any insert throws, the delete is rolled back too and the old members
		// remain. An empty list leaves the playlist with no members.
		try {
			open();

			database.delete(TABLE_PLAYLIST_MEMBER, KEY_PLAYLIST_MEMBER_PLAYLIST_ID + " = ?",
					new String[] { String.valueOf(playlist_id) });

			String sql = "INSERT INTO " +TABLE_PLAYLIST_MEMBER + " ("
											+KEY_PLAYLIST_MEMBER_PLAYLIST_ID + ", "
											+KEY_PLAYLIST_MEMBER_SONGID + ", "
											+KEY_PLAYLIST_MEMBER_DOWNLOADED + ", "
											+KEY_PLAYLIST_MEMBER_DATE + ") VALUES (?, ?, ?, ?)";

			SQLiteStatement stmt = database.compileStatement(sql);

			for (SongsObj song : songs) {

				// Each member stores the song's own downloaded flag, which GetPlayListMember later
				// uses to decide where to load the song from.
				stmt.bindLong(1, playlist_id);// playlist_id
				stmt.bindString(2, song.get_songid());// song_id
				stmt.bindLong(3, song.getDownloadedFlag());// downloaded  flag
				stmt.bindString(4,new Date().toString());
				
				stmt.executeInsert();

				stmt.clearBindings();
			}

			stmt.close();

			// inform the db that the transaction was successful. This method
			// has
			// to be called otherwise the transaction will be rolled back
			database.setTransactionSuccessful();
		} finally {
			close();
		}
	}
	
	// Add songs to a playlist
		public void AddPlayListMember(Long playlist_id, List<SongsObj> songs) {
			// Appends the songs after any existing members without removing anything or checking
			// for duplicates. It runs in one transaction, so a failing insert discards the whole
			// batch.
			try {
				open();

				String sql = "INSERT INTO "	+TABLE_PLAYLIST_MEMBER + " ("
											+KEY_PLAYLIST_MEMBER_PLAYLIST_ID + ", "
											+KEY_PLAYLIST_MEMBER_SONGID + ", " 
											+KEY_PLAYLIST_MEMBER_DOWNLOADED + ", "
											+KEY_PLAYLIST_MEMBER_DATE +") VALUES (?, ?, ?, ?)";

				SQLiteStatement stmt = database.compileStatement(sql);

				for (SongsObj song : songs) {

					stmt.bindLong(1, playlist_id);// playlist_id
					stmt.bindString(2, song.get_songid());// song_id
					stmt.bindLong(3,song.getDownloadedFlag());// downloaded  flag
					stmt.bindString(4,new Date().toString());
					
					stmt.executeInsert();

					stmt.clearBindings();
				}

				stmt.close();

				// inform the db that the transaction was successful. This method
				// has
				// to be called otherwise the transaction will be rolled back
				database.setTransactionSuccessful();
			} finally {
				close();
			}
		}

	// Songs of a playlist
	public ArrayList<SongsObj> GetPlayListMember(Long playlist_id) {
		
		// Returns the playlist's songs in member _id order, which is the order they were added; an
		// unknown playlist gives an empty list.
		ArrayList<SongsObj> songs = new ArrayList<SongsObj>() ;
		
		
		MediaCollection	collection	= new MediaCollection() ;
		
		try {
			open();
			
			Cursor mCursor = database.query( TABLE_PLAYLIST_MEMBER, null,
											KEY_PLAYLIST_MEMBER_PLAYLIST_ID +"= ?", new String[] { String.valueOf(playlist_id)}, null, null, KEY_ID  +" ASC");
			
			
			 if (mCursor != null) {
		            while (mCursor.moveToNext()) {
		             
		            	// With flag 0 the song id is read as a long and resolved through
		            	// MediaCollection.SongQuery; any other flag looks up the downloaded table
		            	// with that same flag.
		            	if (mCursor.getInt(mCursor.getColumnIndex(KEY_PLAYLIST_MEMBER_DOWNLOADED)) == 0 ){
		            		songs.add(collection.SongQuery(context,
		            				mCursor.getLong(mCursor.getColumnIndex(KEY_PLAYLIST_MEMBER_SONGID))));
		            	} else {
		            		
		            		// FetchDownloadedRecord reuses this open transaction. When no
		            		// downloaded row matches it returns null, and that null is added to
		            		// the list, so callers can receive null entries.
		            		songs.add(FetchDownloadedRecord(mCursor.getString(mCursor.getColumnIndex(KEY_PLAYLIST_MEMBER_SONGID)),
		            									mCursor.getInt(mCursor.getColumnIndex(KEY_PLAYLIST_MEMBER_DOWNLOADED))));
		            	}
		            	
		            }
		            
		            mCursor.close();
			 }
			
			database.setTransactionSuccessful();
		} finally {
			close();
		}
		return songs ;
	}
	
	
	/**
	 * Removes the song's id from every playlist and from the downloaded-song table in one
	 * transaction and returns true. If a delete throws, the exception propagates through the
	 * finally block, so the method never returns false.
	 */
	public boolean makesDeleteFileQuery(SongsObj song)  {
		boolean res = false;
	
		try {
			open();
			
			// Each delete runs as an argument of the print, so these lines perform the deletes and
			// cannot be dropped as mere logging.
			System.err.println("TABLE_PLAYLIST_MEMBER " +database.delete(TABLE_PLAYLIST_MEMBER, KEY_PLAYLIST_MEMBER_SONGID + " = ?",
					new String[] { song.get_songid() }));
			
			System.err.println("TABLE_DOWNLOADED_SONG " + database.delete(TABLE_DOWNLOADED_SONG, KEY_DOWNLOADED_SONG_SONG_ID + " = ?",
					new String[] {song.get_songid() }));

			// inform the db that the transaction was successful. This method
			// has
			// to be called otherwise the transaction will be rolled back
			database.setTransactionSuccessful();
			res = true;
		} finally {
			close();
			
		}
		
		return res;
	}

	
	 
		
		// EDIT RECORDS
		
		public void UpdateEditPicRecord(EditObject obj){
			
			// Stores the picture for the object identified by its type and id. An existing edit
			// row gets its _pic column replaced; otherwise a row is inserted with only id, type
			// and picture, leaving name, genre, year and track unset.
			Log.e(TAG, "obj " + obj );
			
			
			try {
				open();
				
				// Counting matches first decides between UPDATE and INSERT, so a second call for
				// the same object updates the existing row instead of adding another.
				Cursor mCursor = database.query(
						TABLE_EDITRECORDS, null, KEY_EDITRECORDS_OBJECT_TYPE + " = ? AND "
								+ KEY_EDITRECORDS_OBJECT_ID + " = ?",
						new String[] {obj.getObj_type() , String.valueOf(obj.getObj_id())}, 
								null, null, KEY_ID + " ASC");

				Log.e(TAG, String.valueOf(mCursor) );
				
				if (mCursor != null) {

					

				// With more than one matching row, the UPDATE below changes all of them.
				if ( mCursor.getCount() > 0) {
						Log.e(TAG, "UpdateEditPicRecord " + mCursor.getCount() );
						String sql = "UPDATE " + TABLE_EDITRECORDS + " SET " + KEY_EDITRECORDS_PIC + "=?"
								+ " WHERE " + KEY_EDITRECORDS_OBJECT_ID +"=?"+
								" AND " + KEY_EDITRECORDS_OBJECT_TYPE + " = ?" ;

						SQLiteStatement stmt = database.compileStatement(sql);
						// String.valueOf maps a null picture to the text "null" here, while the
						// insert branch binds the value directly, where bindString throws on null.
						stmt.bindString(1, String.valueOf(obj.get_pic()));
						stmt.bindLong(2, obj.getObj_id());
						stmt.bindString(3, obj.getObj_type());
						
							stmt.execute();
							stmt.close();

						// inform the db that the transaction was successful. This method
						// has
						// to be called otherwise the transaction will be rolled back
						database.setTransactionSuccessful();
					}
				
				else {
						Log.e(TAG, "new one created !!"  );
						
						  String sql = "INSERT INTO " +TABLE_EDITRECORDS + " ("
																+KEY_EDITRECORDS_OBJECT_ID + ", "
																+KEY_EDITRECORDS_OBJECT_TYPE + ", "
																+KEY_EDITRECORDS_PIC + ") VALUES (?, ?, ?)";
						  
						  
					
						SQLiteStatement stmt = database.compileStatement(sql);
						stmt.bindLong(1, obj.getObj_id());
						stmt.bindString(2, obj.getObj_type());
						stmt.bindString(3, obj.get_pic());
						
						
						long rowId = stmt.executeInsert();
						Log.e( TAG ,  "executeInsert " + String.valueOf(rowId ) );
						
						stmt.clearBindings();
						stmt.close();

						// inform the db that the transaction was successful. This method
						// has
						// to be called otherwise the transaction will be rolled back
						
						database.setTransactionSuccessful();
				}
				
						mCursor.close();
				}
				

			} finally {
				close();
			}
			
		}
		
		
		/**
		 * Follows the same lookup-then-write pattern as UpdateEditPicRecord, but for name, genre,
		 * year and track. The picture column is left as it is, so both methods add to one shared
		 * edit row per object type and id.
		 */
		public void UpdateEditRecord(EditObject obj){
			
			Log.e(TAG, "obj " + obj );
			
			
			try {
				open();
				
				Cursor mCursor = database.query(
						TABLE_EDITRECORDS, null, KEY_EDITRECORDS_OBJECT_TYPE + " = ? AND "
								+ KEY_EDITRECORDS_OBJECT_ID + " = ?",
						new String[] {obj.getObj_type() , String.valueOf(obj.getObj_id())}, 
								null, null, KEY_ID + " ASC");

				Log.e(TAG, String.valueOf(mCursor) );
				
				if (mCursor != null) {

					

				if ( mCursor.getCount() > 0) {
						Log.e(TAG, "UpdateEditRecord " + mCursor.getCount() );
						String sql = "UPDATE " + TABLE_EDITRECORDS + " SET " + KEY_EDITRECORDS_NAME + " = ?, "
								+ KEY_EDITRECORDS_GENRE + " = ?, "
								+ KEY_EDITRECORDS_YEAR + " = ? , "
								+ KEY_EDITRECORDS_TRACK + " = ?  WHERE "
								+ KEY_EDITRECORDS_OBJECT_ID +"=?"+
								" AND " + KEY_EDITRECORDS_OBJECT_TYPE + " = ?" ;

						SQLiteStatement stmt = database.compileStatement(sql);
						// Name and genre go through String.valueOf, so a null becomes the text
						// "null" in an update, whereas the insert branch binds them directly.
						stmt.bindString(1, String.valueOf(obj.get_name()));
						stmt.bindString(2, String.valueOf(obj.get_genre()));
						stmt.bindLong(3, obj.get_year());
						stmt.bindLong(4, obj.get_track());
						stmt.bindLong(5, obj.getObj_id());
						stmt.bindString(6, obj.getObj_type());
						
							stmt.execute();
							stmt.close();

						// inform the db that the transaction was successful. This method
						// has
						// to be called otherwise the transaction will be rolled back
						database.setTransactionSuccessful();
					}
				
				else {
						Log.e(TAG, "new one created !!"  );
						
						  String sql = "INSERT INTO " +TABLE_EDITRECORDS + " ("
																+KEY_EDITRECORDS_OBJECT_ID + ", "
																+KEY_EDITRECORDS_OBJECT_TYPE + ", "
																+KEY_EDITRECORDS_NAME + ", "
																+KEY_EDITRECORDS_GENRE + ", "
																+KEY_EDITRECORDS_YEAR + ", "
																+KEY_EDITRECORDS_TRACK + ") VALUES (?, ?, ?, ?, ?, ?)";
						  
						  
					
						SQLiteStatement stmt = database.compileStatement(sql);
						stmt.bindLong(1, obj.getObj_id());
						stmt.bindString(2, obj.getObj_type());
						stmt.bindString(3, obj.get_name());
						stmt.bindString(4, obj.get_genre());
						stmt.bindLong(5, obj.get_year());
						stmt.bindLong(6, obj.get_track());
						
						long rowId = stmt.executeInsert();
						Log.e( TAG ,  "executeInsert " + rowId );
						
						stmt.clearBindings();
						stmt.close();

						// inform the db that the transaction was successful. This method
						// has
						// to be called otherwise the transaction will be rolled back
						
						database.setTransactionSuccessful();
				}
				
						mCursor.close();
				}
				

			} finally {
				close();
			}
			
		}
		
		/**
		 * Returns the first edit row for this id and type, in _id order, with picture, name,
		 * genre, track and year filled in, or null when no row exists.
		 */
		public EditObject FetchEditRecord(long obj_id , String type) {
			EditObject edit = null ;
			try {
				open();
				
				Cursor mCursor = database.query( TABLE_EDITRECORDS, null,
												KEY_EDITRECORDS_OBJECT_ID +" = ?  AND " + KEY_EDITRECORDS_OBJECT_TYPE +"=?",
												new String[] { String.valueOf(obj_id) , type }, null, null, KEY_ID  +" ASC");
				
				if (mCursor != null) {
					
			          // getCount is checked before moveToFirst so that an empty result returns
			          // null instead of reading from no row.
			          if ( mCursor.getCount() > 0) {
								
								mCursor.moveToFirst();
							
									// The constructor takes id, type and picture; the remaining
									// columns are copied through setters, so a row created only by
									// UpdateEditPicRecord gives back whatever its unset columns
									// read as.
									edit  = new EditObject( mCursor.getLong(mCursor
													.getColumnIndex(KEY_EDITRECORDS_OBJECT_ID)), 
													mCursor.getString(mCursor.getColumnIndex(KEY_EDITRECORDS_OBJECT_TYPE)),
													mCursor.getString(mCursor.getColumnIndex(KEY_EDITRECORDS_PIC)));
									
									edit.set_genre(mCursor.getString(mCursor.getColumnIndex(KEY_EDITRECORDS_GENRE)));
									edit.set_name(mCursor.getString(mCursor.getColumnIndex(KEY_EDITRECORDS_NAME)));
									edit.set_track(mCursor.getInt(mCursor.getColumnIndex(KEY_EDITRECORDS_TRACK)));
									edit.set_year(mCursor.getInt(mCursor.getColumnIndex(KEY_EDITRECORDS_YEAR)));
					
							}
					 mCursor.close();
				}
				
				
				// The read is committed like the writes so that close() ends the transaction
				// normally.
				database.setTransactionSuccessful();
				
			} finally {
				close();
			}
			Log.e(TAG, type +"--" + String.valueOf(edit));
			return edit;
		}
		
}
