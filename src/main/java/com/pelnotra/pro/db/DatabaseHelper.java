/*
 * Defines the schema of the app's SQLite database: downloaded songs, playlists, playlist members
 * and edit records. The four tables are created when the database is first opened. Any change of
 * version drops all four and creates them again from the same statements, so stored data is lost.
 */
package com.pelnotra.pro.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper{
	private static final String DATABASE_NAME = "musicplayerpro.db";
	/**
	 * Raising this makes existing installs run onUpgrade, which wipes every table.
	 */
	private static final int DATABASE_VERSION = 1;
	
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// No table declares a foreign key, so the order of creation does not matter.
		db.execSQL(TABLE_DOWNLOADED_SONG);
		db.execSQL(TABLE_PLAYLIST);
		db.execSQL(TABLE_PLAYLIST_MEMBER);
		db.execSQL(TABLE_EDITRECORDS);
	}
	
	/**
	 * _id is the row id, which SQLite assigns on insert. As each _id is unique, the UNIQUE (_id,
	 * downloadedFlag) ... REPLACE clause never fires: an insert naming a taken _id fails.
	 */
	private final String TABLE_DOWNLOADED_SONG = "CREATE TABLE table_downloaded_song (_id integer primary key, song_id TEXT, _data TEXT, title TEXT, duration TEXT, downloadedFlag integer DEFAULT 0, genre TEXT, artwork_url TEXT, date_added TEXT, _size integer, streaming_url TEXT, position integer DEFAULT 0, sourceType TEXT,UNIQUE (_id, downloadedFlag) ON CONFLICT REPLACE);";
	
	/**
	 * Each playlist is one row; _value holds the name and _id is the id that member rows refer to.
	 */
	private final String TABLE_PLAYLIST = "create table table_my_playlist (_id integer primary key, _value TEXT);";
	
	/**
	 * playlist_id matches table_my_playlist._id by value only, with no declared constraint, and
	 * downloaded holds the song's downloaded flag.
	 */
	private final String TABLE_PLAYLIST_MEMBER = "create table table_my_playlist_memeber (_id integer primary key, playlist_id integer, song_id TEXT, downloaded INTEGER DEFAULT 0, date DATETIME);";

	private final String TABLE_EDITRECORDS = "create table table_editrecords (_id integer primary key, obj_id integer, obj_type TEXT, _name TEXT, _track TEXT,  _year integer, _genre TEXT, _pic TEXT);";
	
	private final String DROP_DOWNLOADED_SONG = "DROP TABLE IF EXISTS table_downloaded_song";
	private final String DROP_PLAYLIST = "DROP TABLE IF EXISTS table_my_playlist";
	/**
	 * The table name must match the spelling used in the create statement exactly, or the drop
	 * finds nothing and the create in onCreate then fails.
	 */
	private final String DROP_PLAYLIST_MEMBER = "DROP TABLE IF EXISTS table_my_playlist_memeber";
	private final String DROP_EDITRECORDS = "DROP TABLE IF EXISTS table_editrecords";
	 

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(this.getClass().getName(), "Upgrading database from version " + oldVersion + " to "
		        					 + newVersion + ", which will destroy all old data");
		db.execSQL(DROP_DOWNLOADED_SONG);
		db.execSQL(DROP_PLAYLIST);
		db.execSQL(DROP_PLAYLIST_MEMBER);
		db.execSQL(DROP_EDITRECORDS);
	    // The DDL strings are instance fields set during construction, so they are ready by the
	    // time the helper calls onCreate or onUpgrade.
	    onCreate(db);
	}

	
}
