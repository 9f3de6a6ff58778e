/*
 * Reads the device's audio library from the Android MediaStore and turns its rows into model
 * objects: songs (all, by id, by album, by artist, by folder), albums, artists and folders, plus
 * scaled album artwork bitmaps. Each query method opens a cursor through the given Context's
 * ContentResolver, maps each row to an object, closes the cursor, and returns an empty list when
 * the provider gives no cursor. The query settings live in fields grouped per kind. Album rows
 * without an art path fall back to an artwork URI built from the album id. It can also delete song
 * rows and set a song as the default ringtone.
 */
package com.pelnotra.pro.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.pelnotra.pro.model.AlbumObj;
import com.pelnotra.pro.model.ArtistObj;
import com.pelnotra.pro.model.FolderObj;
import com.pelnotra.pro.model.LocalSongsObj;
import com.pelnotra.pro.model.SongsObj;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class MediaCollection {

	// *** Start for Songs quires ***
	private Uri SongsexternalUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
	/**
	 * A null projection returns all columns, which the row mappers need because they read many
	 * columns by name through getColumnIndex.
	 */
	private String Songsprojection[] = null;
	/**
	 * Keeps only rows flagged as music, so audio whose IS_MUSIC is 0 is left out; the by-id,
	 * by-album and by-artist queries repeat this test and add their own condition.
	 */
	private String Songselection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
	private String[] Songsselectionargs = null;
	/**
	 * COLLATE LOCALIZED orders titles by the device locale's rules rather than by raw character
	 * codes.
	 */
	private String SongsortOrder = MediaStore.Audio.Media.TITLE + " COLLATE LOCALIZED ASC";
	// *** End for Songs quires ***

	// *** Start for Album quires ***
	private Uri AlbumexternalUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
	private String Albumprojection[] = null;
	private String Albumselection = null;
	private String[] Albumselectionargs = null;
	private String AlbumsortOrder = MediaStore.Audio.Albums.ALBUM + " COLLATE LOCALIZED ASC";
	/**
	 * Base URI for per-album artwork; an album id is appended to address that album's image.
	 */
	private final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
	/**
	 * One options object shared by all getArtworkQuick calls on this instance; each call sets
	 * inJustDecodeBounds and inSampleSize before decoding.
	 */
	private final BitmapFactory.Options sBitmapOptionsCache = new BitmapFactory.Options();
	// *** End for Album quires ***

	// *** Start for Artist quires ***
	private Uri ArtistexternalUri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
	private String Artistprojection[] = null;
	private String Artistselection = null;
	private String[] Artistselectionargs = null;
	private String ArtistsortOrder = MediaStore.Audio.Artists.ARTIST + " COLLATE LOCALIZED ASC";
	// *** End for Artist quires ***

	// *** Start for Folder quires ***
	private Uri FolderexternalUri = MediaStore.Files.getContentUri("external");
	private String Folderprojection[] = null;
	/**
	 * The ')' after the IS_MUSIC test pairs with the parenthesis the query builder wraps around a
	 * selection, and 'GROUP BY (' is closed by it in turn, so the query returns one row per PARENT
	 * directory holding music files.
	 */
	private String Folderselection = "" + MediaStore.Files.FileColumns.MEDIA_TYPE + " = " + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO + " AND " + MediaStore.Audio.Media.IS_MUSIC + " != 0 )" + " GROUP BY (" + MediaStore.Files.FileColumns.PARENT;
	private String[] Folderselectionargs = null;
	private String FoldersortOrder = MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME + " COLLATE LOCALIZED ASC";
	// *** End for Folder quires ***

	public MediaCollection() {

	}

	/**
	 * Returns every music row on external storage, sorted by title.
	 */
	public ArrayList<LocalSongsObj> makeSongQuery(Context mContext) {
		ArrayList<LocalSongsObj> objs = new ArrayList<LocalSongsObj>();
		Cursor mCursor = mContext.getContentResolver().query(SongsexternalUri, Songsprojection, Songselection, Songsselectionargs, SongsortOrder);
		System.err.println("SongsexternalUri " + SongsexternalUri);

		if (mCursor != null) {
			while (mCursor.moveToNext()) {
				// The same ten-field row mapping is repeated in SongQuery and the by-album and
				// by-artist queries, so a change to the LocalSongsObj constructor must be made in
				// all four.
				objs.add(new LocalSongsObj(mCursor.getString(mCursor.getColumnIndex(BaseColumns._ID)), mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.DATA)), mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.TITLE)), mCursor.getLong(mCursor.getColumnIndex(MediaStore.Audio.Media.DURATION)), mCursor.getLong(mCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID)), mCursor.getLong(mCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)), mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)), mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)), mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED)), mCursor.getInt(mCursor.getColumnIndex(MediaStore.Audio.Media.SIZE))));
			}
			mCursor.close();
			return objs;
		} else {
			return objs;
		}

	}
	
	

	/**
	 * Looks up one music row by _ID. Returns null when the cursor is null or no music row has that
	 * id.
	 */
	public LocalSongsObj SongQuery(Context mContext, long _id) {
		LocalSongsObj song = null;
		String Songselection = MediaStore.Audio.Media.IS_MUSIC + " != 0 AND " + BaseColumns._ID + " = ?";

		// The id is bound as an argument: _id 42 becomes "42" for "_ID = ?".
		Cursor mCursor = mContext.getContentResolver().query(SongsexternalUri, Songsprojection, Songselection, new String[] { (String.valueOf(_id)) }, SongsortOrder);

		if (mCursor != null) {

			// Only the first match is read; _ID is unique, so at most one row is expected.
			if (mCursor.moveToFirst()) {

				song = new LocalSongsObj(mCursor.getString(mCursor.getColumnIndex(BaseColumns._ID)), mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.DATA)), mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.TITLE)), mCursor.getLong(mCursor.getColumnIndex(MediaStore.Audio.Media.DURATION)), mCursor.getLong(mCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID)), mCursor.getLong(mCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)), mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)), mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)), mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED)), mCursor.getInt(mCursor.getColumnIndex(MediaStore.Audio.Media.SIZE)));
			}
			mCursor.close();

		}

		return song;
	}	

	public ArrayList<LocalSongsObj> makeSongQueryByAlbum(Context mContext, Long album_id) {
		ArrayList<LocalSongsObj> objs = new ArrayList<LocalSongsObj>();
		String Songselection = MediaStore.Audio.Media.IS_MUSIC + " != 0 AND " + MediaStore.Audio.Media.ALBUM_ID + " = ?";
		Cursor mCursor = mContext.getContentResolver().query(SongsexternalUri, Songsprojection, Songselection, new String[] { String.valueOf(album_id) }, SongsortOrder);

		if (mCursor != null) {
			while (mCursor.moveToNext()) {
				objs.add(new LocalSongsObj(mCursor.getString(mCursor.getColumnIndex(BaseColumns._ID)), mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.DATA)), mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.TITLE)), mCursor.getLong(mCursor.getColumnIndex(MediaStore.Audio.Media.DURATION)), mCursor.getLong(mCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID)), mCursor.getLong(mCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)), mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)), mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)), mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED)),mCursor.getInt(mCursor.getColumnIndex(MediaStore.Audio.Media.SIZE))));
			}

			mCursor.close();

		}

		return objs;
	}

	/**
	 * Same as makeSongQueryByAlbum but filtered on ARTIST_ID, so an artist's songs from all albums
	 * come back in one title-sorted list.
	 */
	public ArrayList<LocalSongsObj> makeSongQueryByArtist(Context mContext, Long artist_id) {
		ArrayList<LocalSongsObj> objs = new ArrayList<LocalSongsObj>();
		String Songselection = MediaStore.Audio.Media.IS_MUSIC + " != 0 AND " + MediaStore.Audio.Media.ARTIST_ID + " = ?";
		Cursor mCursor = mContext.getContentResolver().query(SongsexternalUri, Songsprojection, Songselection, new String[] { String.valueOf(artist_id) }, SongsortOrder);

		if (mCursor != null) {
			while (mCursor.moveToNext()) {
				objs.add(new LocalSongsObj(mCursor.getString(mCursor.getColumnIndex(BaseColumns._ID)), mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.DATA)), mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.TITLE)), mCursor.getLong(mCursor.getColumnIndex(MediaStore.Audio.Media.DURATION)), mCursor.getLong(mCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID)), mCursor.getLong(mCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)), mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)), mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)), mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED)), mCursor.getInt(mCursor.getColumnIndex(MediaStore.Audio.Media.SIZE))));

			}

			mCursor.close();

		}

		return objs;
	}

	/**
	 * Finds artwork for an album whose row had none. It queries the album's music rows only to
	 * check that at least one exists. On the first row it builds the artwork URI and stops. If
	 * that URI opens for reading, its string is returned; otherwise, or when the album has no
	 * music rows, the result is null.
	 */
	private String makeAlbumArtForAlbum(Context mContext, Long album_id) {
		String albumArt = null;
		String Songselection = MediaStore.Audio.Media.IS_MUSIC + " != 0 AND " + MediaStore.Audio.Media.ALBUM_ID + " = ?";
		Cursor mCursor = mContext.getContentResolver().query(SongsexternalUri, Songsprojection, Songselection, new String[] { String.valueOf(album_id) }, SongsortOrder);

		ContentResolver res = mContext.getContentResolver();
		Uri uri;

		if (mCursor != null) {
			while (mCursor.moveToNext()) {

				System.err.println(mCursor.getLong(mCursor.getColumnIndex(MediaStore.Audio.Media._ID)) + "-->" + mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.DATA)));

				uri = ContentUris.withAppendedId(sArtworkUri, album_id);
				if (uri != null) {
					ParcelFileDescriptor fd = null;
					try {
						// The descriptor is opened only to prove the artwork exists.
						// FileNotFoundException leaves albumArt null, and the finally block closes
						// the descriptor either way.
						fd = res.openFileDescriptor(uri, "r");
						albumArt = uri.toString();
					} catch (FileNotFoundException e) {

					} finally {
						if (fd != null) {
							try {
								fd.close();
							} catch (IOException e) {
							}
						}
					}
					// Stops after the first song, because the artwork URI depends on album_id
					// alone.
					break;
				}

			}
			mCursor.close();

		}

		return albumArt;
	}

	/**
	 * Returns all albums sorted by name. Each album's artwork string comes from ALBUM_ART or else
	 * from makeAlbumArtForAlbum, which costs one extra query per album without art.
	 */
	public ArrayList<AlbumObj> makeAlbumQuery(Context mContext) {
		ArrayList<AlbumObj> objs = new ArrayList<AlbumObj>();
		Cursor mCursor = mContext.getContentResolver().query(AlbumexternalUri, Albumprojection, Albumselection, Albumselectionargs, AlbumsortOrder);

		if (mCursor != null) {
			while (mCursor.moveToNext()) {
				String albumArt = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
				// A null ALBUM_ART value, or one under five characters, counts as no artwork. The
				// album's artwork URI then stands in for it, or null when that does not open.
				if (albumArt == null || albumArt.length() < 5) {
					albumArt = makeAlbumArtForAlbum(mContext, mCursor.getLong(mCursor.getColumnIndex(BaseColumns._ID)));
				}
				objs.add(new AlbumObj(mCursor.getLong(mCursor.getColumnIndex(BaseColumns._ID)), mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM)), mCursor.getInt(mCursor.getColumnIndex(MediaStore.Audio.Albums.FIRST_YEAR)), mCursor.getInt(mCursor.getColumnIndex(MediaStore.Audio.Albums.LAST_YEAR)), mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST)), mCursor.getInt(mCursor.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS)), albumArt));
			}

			mCursor.close();

		}

		return objs;

	}

	/**
	 * Decodes an album's artwork and scales it to w-2 by h-2 pixels, or returns null when the
	 * artwork cannot be opened. A returned bitmap is exactly that size, so an image with a
	 * different aspect ratio is stretched. w and h must be above 2, because createScaledBitmap
	 * rejects sizes of zero or less.
	 */
	public Bitmap getArtworkQuick(Context mContext, Long album_id, int w, int h) {
		int MaxWidth = w - 2;
		int MaxHeight = h - 2;
		ContentResolver res = mContext.getContentResolver();
		Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
		if (uri != null) {
			ParcelFileDescriptor fd = null;
			try {
				fd = res.openFileDescriptor(uri, "r");
				int sampleSize = 1;
				// Compute the closest power-of-two scale factor
				// and pass that to sBitmapOptionsCache.inSampleSize, which will
				// result in faster decoding and better quality
				sBitmapOptionsCache.inJustDecodeBounds = true;
				// This first pass reads only the image dimensions into outWidth and outHeight,
				// without allocating pixels.
				BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, sBitmapOptionsCache);
				int nextWidth = sBitmapOptionsCache.outWidth >> 1;
				int nextHeight = sBitmapOptionsCache.outHeight >> 1;
				// Halves both sides while both halves still exceed the target. For a 1000 by 1000
				// image with w = h = 202, the target is 200: 500 and then 250 exceed it, so
				// sampleSize doubles twice to 4, and 125 ends the loop. The decode then yields
				// about 250 by 250, which is scaled down to 200 by 200.
				while (nextWidth > MaxWidth && nextHeight > MaxHeight) {
					sampleSize <<= 1;
					nextWidth >>= 1;
					nextHeight >>= 1;
				}
				sBitmapOptionsCache.inSampleSize = sampleSize;
				sBitmapOptionsCache.inJustDecodeBounds = false;
				Bitmap bm = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, sBitmapOptionsCache);
				if (bm != null) {
					// After the real decode, outWidth and outHeight hold the sampled size, so
					// scaling is skipped only when that already equals the target.
					if (sBitmapOptionsCache.outWidth != MaxWidth || sBitmapOptionsCache.outHeight != MaxHeight) {
						Bitmap tmp = Bitmap.createScaledBitmap(bm, MaxWidth, MaxHeight, true);
						bm.recycle();
						bm = tmp;
					}
				}
				return bm;
			} catch (FileNotFoundException e) {

			} finally {
				if (fd != null) {
					try {
						fd.close();
					} catch (IOException e) {
					}
				}
			}
		}

		return null;
	}

	/**
	 * Returns all artists sorted by name, with the album and track counts the provider reports.
	 */
	public ArrayList<ArtistObj> makeArtistQuery(Context mContext) {
		ArrayList<ArtistObj> objs = new ArrayList<ArtistObj>();
		Cursor mCursor = mContext.getContentResolver().query(ArtistexternalUri, Artistprojection, Artistselection, Artistselectionargs, ArtistsortOrder);

		if (mCursor != null) {
			while (mCursor.moveToNext()) {

				objs.add(new ArtistObj(mCursor.getLong(mCursor.getColumnIndex(BaseColumns._ID)), mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST)), mCursor.getInt(mCursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS)), mCursor.getInt(mCursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS))));
			}

			mCursor.close();

		}

		return objs;

	}

	/**
	 * Returns one FolderObj per directory holding music, keyed by the PARENT id that
	 * makeSonginsideFolderQuery expects.
	 */
	public ArrayList<FolderObj> makeFolderQuery(Context mContext) {
		ArrayList<FolderObj> objs = new ArrayList<FolderObj>();
		Cursor mCursor = mContext.getContentResolver().query(FolderexternalUri, Folderprojection, Folderselection, Folderselectionargs, FoldersortOrder);

		if (mCursor != null) {
			while (mCursor.moveToNext()) {
				// The folder path is the file path with its display name removed:
				// "/storage/Music/a.mp3" minus "a.mp3" gives "/storage/Music/".
				String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)).replace(mCursor.getString(mCursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME)), "");

				objs.add(new FolderObj(mCursor.getLong(mCursor.getColumnIndex(MediaStore.Files.FileColumns.PARENT)), mCursor.getString(mCursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME)), path));
			}

			mCursor.close();

		}

		return objs;

	}

	/**
	 * Lists the music files whose PARENT equals the folder id from makeFolderQuery. The id is
	 * written directly into the selection text, and no selection arguments are passed.
	 */
	public ArrayList<LocalSongsObj> makeSonginsideFolderQuery(Context mContext, Long parent) {
		String Folderselection = MediaStore.Audio.Media.IS_MUSIC + " != 0 AND " + MediaStore.Files.FileColumns.PARENT + " = " + parent;
		ArrayList<LocalSongsObj> objs = new ArrayList<LocalSongsObj>();
		Cursor mCursor = mContext.getContentResolver().query(FolderexternalUri, Songsprojection, Folderselection, null, FoldersortOrder);
		if (mCursor != null) {
			while (mCursor.moveToNext()) {
				// Uses the eight-argument LocalSongsObj constructor, leaving out the ARTIST and
				// ALBUM names that the other song queries read.
				objs.add(new LocalSongsObj(mCursor.getString(mCursor.getColumnIndex(BaseColumns._ID)), mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.DATA)), mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.TITLE)), mCursor.getLong(mCursor.getColumnIndex(MediaStore.Audio.Media.DURATION)), mCursor.getLong(mCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID)), mCursor.getLong(mCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)), mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED)), mCursor.getInt(mCursor.getColumnIndex(MediaStore.Audio.Media.SIZE))));
			}

			mCursor.close();
		}
		return objs;

	}
	
/**
 * Deletes the external audio rows whose DATA equals path. Returns true when at least one row was
 * removed and false when no row matched.
 */
public boolean makesDeleteQuery(Context mContext, String path) {
		int counts = mContext.getContentResolver().delete(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Audio.Media.DATA + " = ?",
				new String[] { path });
		return counts > 0 ;
	}
/**
 * Marks a song as a ringtone and makes it the default. A LocalSongsObj already has a MediaStore
 * row, which gets IS_RINGTONE set. Any other SongsObj is taken as a file from FileCache and given
 * a row with ringtone flags and metadata, and that row's URI is used.
 */
public void makesRingtone(Context mContext, SongsObj obj) {
	System.out.println("obj "+obj);
	ContentValues values = new ContentValues();
	values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
	Uri uri,newUri;
	if(obj instanceof LocalSongsObj) {
		// getContentUriForPath chooses the audio table for the path. The appended song id and the
		// DATA condition must both match for the update to hit the row.
		uri = MediaStore.Audio.Media.getContentUriForPath(obj.get_data());
		uri = ContentUris.withAppendedId(uri, Long.parseLong(obj.get_songid()));
		System.out.println("uri "+uri);
		System.out.println(mContext.getContentResolver().update(uri,
				values,
				MediaStore.MediaColumns.DATA + "= ?",
				new String[] { obj.get_data() }));
		newUri=uri;
	}else {
		FileCache fileCache=new FileCache(mContext);
		File f=fileCache.getFile(obj);
		uri = MediaStore.Audio.Media.getContentUriForPath(f.getAbsolutePath());
		values.put(MediaStore.Audio.Media.DATA, f.getAbsolutePath());
		values.put(MediaStore.Audio.Media.TITLE, obj.getTitle());
		values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
		// MIME type and artist are fixed values; title, size and duration come from the song
		// object.
		values.put(MediaStore.Audio.Media.ARTIST, "Unknown artist");
		values.put(MediaStore.Audio.Media.SIZE, obj.get_size());
		values.put(MediaStore.Audio.Media.DURATION, obj.getDuration());
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		// Rows whose DATA equals obj.get_data() are removed before the insert. The row is keyed
		// by the cached file's absolute path: one already there (from an earlier call) is updated
		// and kept, since deleting it would delete the cached file too.
		System.out.println(mContext.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "= ?", new String[] { obj.get_data() }));
		Cursor row = mContext.getContentResolver().query(uri, new String[] { BaseColumns._ID }, MediaStore.MediaColumns.DATA + "= ?", new String[] { f.getAbsolutePath() }, null);
		// A row already found under the cached path is updated in place; otherwise the URI
		// returned by the insert is used.
		if (row != null && row.moveToFirst()) {
			newUri = ContentUris.withAppendedId(uri, row.getLong(0));
			mContext.getContentResolver().update(newUri, values, null, null);
		} else
			newUri=mContext.getContentResolver().insert(uri, values);
		if (row != null)
			row.close();
		System.out.println("newUri "+newUri);
	}
	// In the local branch newUri is the song's own row URI.
	RingtoneManager.setActualDefaultRingtoneUri(mContext,
			RingtoneManager.TYPE_RINGTONE, newUri);
}

}
