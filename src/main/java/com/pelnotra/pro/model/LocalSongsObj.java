package com.pelnotra.pro.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A song of the media store: the song id is its numeric _ID and _data its file path.
 * Its downloaded flag is always 0, the value playlist members of the media store carry.
 */
public class LocalSongsObj extends SongsObj {
	private long artist_id;
	private long album_id;
	private String artist;
	private String album;

	public LocalSongsObj(String _ID, String DATA, String TITLE, long DURATION, long ARTIST_ID,
			long ALBUM_ID, String ARTIST, String ALBUM, String DATE_ADDED, int SIZE) {
		super(_ID, DATA, TITLE, DURATION, DATE_ADDED, SIZE, 0);
		this.artist_id = ARTIST_ID;
		this.album_id = ALBUM_ID;
		this.artist = ARTIST;
		this.album = ALBUM;
	}

	// Rows of the files table carry no artist or album name.
	public LocalSongsObj(String _ID, String DATA, String TITLE, long DURATION, long ARTIST_ID,
			long ALBUM_ID, String DATE_ADDED, int SIZE) {
		this(_ID, DATA, TITLE, DURATION, ARTIST_ID, ALBUM_ID, null, null, DATE_ADDED, SIZE);
	}

	private LocalSongsObj(Parcel in) {
		super(in);
		artist_id = in.readLong();
		album_id = in.readLong();
		artist = in.readString();
		album = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeLong(artist_id);
		dest.writeLong(album_id);
		dest.writeString(artist);
		dest.writeString(album);
	}

	public static final Parcelable.Creator<LocalSongsObj> CREATOR = new Parcelable.Creator<LocalSongsObj>() {
		@Override
		public LocalSongsObj createFromParcel(Parcel in) {
			return new LocalSongsObj(in);
		}

		@Override
		public LocalSongsObj[] newArray(int size) {
			return new LocalSongsObj[size];
		}
	};

	public long getAlbum_id() {
		return album_id;
	}

	public String getArtist() {
		return artist;
	}
}
