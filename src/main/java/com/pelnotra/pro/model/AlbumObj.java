package com.pelnotra.pro.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An album of the media store. Id -1 is the album of the downloaded songs. Parcelable because
 * it travels to EditActivity as the extra "data_".
 */
public class AlbumObj implements Parcelable {
	private long _id;
	private String album;
	private int minyear;
	private int maxyear;
	private String artist;
	private int numsongs;
	private String album_art;

	public AlbumObj(long _ID, String ALBUM, int FIRST_YEAR, int LAST_YEAR, String ARTIST,
			int NUMBER_OF_SONGS, String ALBUM_ART) {
		this._id = _ID;
		this.album = ALBUM;
		this.minyear = FIRST_YEAR;
		this.maxyear = LAST_YEAR;
		this.artist = ARTIST;
		this.numsongs = NUMBER_OF_SONGS;
		this.album_art = ALBUM_ART;
	}

	public AlbumObj(long _ID, String ALBUM, int NUMBER_OF_SONGS) {
		this(_ID, ALBUM, 0, 0, null, NUMBER_OF_SONGS, null);
	}

	private AlbumObj(Parcel in) {
		_id = in.readLong();
		album = in.readString();
		minyear = in.readInt();
		maxyear = in.readInt();
		artist = in.readString();
		numsongs = in.readInt();
		album_art = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(_id);
		dest.writeString(album);
		dest.writeInt(minyear);
		dest.writeInt(maxyear);
		dest.writeString(artist);
		dest.writeInt(numsongs);
		dest.writeString(album_art);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<AlbumObj> CREATOR = new Parcelable.Creator<AlbumObj>() {
		@Override
		public AlbumObj createFromParcel(Parcel in) {
			return new AlbumObj(in);
		}

		@Override
		public AlbumObj[] newArray(int size) {
			return new AlbumObj[size];
		}
	};

	public long get_id() {
		return _id;
	}

	public String getAlbum() {
		return album;
	}

	public int getMinyear() {
		return minyear;
	}

	public int getNumsongs() {
		return numsongs;
	}

	public String getAlbum_art() {
		return album_art;
	}
}
