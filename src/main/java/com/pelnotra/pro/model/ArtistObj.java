package com.pelnotra.pro.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An artist of the media store. Parcelable because it travels to EditActivity as the extra
 * "data_".
 */
public class ArtistObj implements Parcelable {
	private long _id;
	private String artist;
	private int number_of_albums;
	private int number_of_tracks;

	public ArtistObj(long _ID, String ARTIST, int NUMBER_OF_ALBUMS, int NUMBER_OF_TRACKS) {
		this._id = _ID;
		this.artist = ARTIST;
		this.number_of_albums = NUMBER_OF_ALBUMS;
		this.number_of_tracks = NUMBER_OF_TRACKS;
	}

	private ArtistObj(Parcel in) {
		_id = in.readLong();
		artist = in.readString();
		number_of_albums = in.readInt();
		number_of_tracks = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(_id);
		dest.writeString(artist);
		dest.writeInt(number_of_albums);
		dest.writeInt(number_of_tracks);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ArtistObj> CREATOR = new Parcelable.Creator<ArtistObj>() {
		@Override
		public ArtistObj createFromParcel(Parcel in) {
			return new ArtistObj(in);
		}

		@Override
		public ArtistObj[] newArray(int size) {
			return new ArtistObj[size];
		}
	};

	public long get_id() {
		return _id;
	}

	public String getArtist() {
		return artist;
	}

	public int getNumber_of_tracks() {
		return number_of_tracks;
	}

	// The media store keeps no picture for an artist; the grid then falls back to the edit
	// record's picture or the placeholder.
	public String getArtist_art() {
		return null;
	}
}
