package com.pelnotra.pro.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Site1 track. _data is its stream URL without a query string; for a search result it is
 * null when the track has none. The text "NULL" as artwork URL means no artwork.
 */
public class SoundCloudObj extends SongsObj {
	private static final String SOURCE_TYPE = "soundcloud";
	private boolean streamable;
	private boolean downloadable;
	private int playback_count;
	private String genre;
	private String artwork_url;

	// Used by the XML restore, which sets the fields one by one.
	public SoundCloudObj() {
		super();
	}

	/**
	 * A track of a search result: fields id, title, stream_url, duration (ms), genre,
	 * artwork_url, created_at, original_content_size, streamable, downloadable, playback_count.
	 */
	public SoundCloudObj(JSONObject json) throws JSONException {
		super(json.getString("id"), optText(json, "stream_url", null), json.getString("title"),
				json.optLong("duration", 0), optText(json, "created_at", ""),
				json.optInt("original_content_size", 0), 2);
		streamable = json.optBoolean("streamable", false);
		downloadable = json.optBoolean("downloadable", false);
		playback_count = json.optInt("playback_count", 0);
		genre = optText(json, "genre", "Unknown artist");
		artwork_url = optText(json, "artwork_url", "NULL");
	}

	public SoundCloudObj(String song_id, long duration, boolean streamable, boolean downloadable,
			String title, String genre, int playback_count, String artwork_url, String _data,
			String date_added, int _size, int downloadedFlag) {
		super(song_id, _data, title, duration, date_added, _size, downloadedFlag);
		this.streamable = streamable;
		this.downloadable = downloadable;
		this.playback_count = playback_count;
		this.genre = genre;
		this.artwork_url = artwork_url;
	}

	private SoundCloudObj(Parcel in) {
		super(in);
		streamable = in.readInt() != 0;
		downloadable = in.readInt() != 0;
		playback_count = in.readInt();
		genre = in.readString();
		artwork_url = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(streamable ? 1 : 0);
		dest.writeInt(downloadable ? 1 : 0);
		dest.writeInt(playback_count);
		dest.writeString(genre);
		dest.writeString(artwork_url);
	}

	public static final Parcelable.Creator<SoundCloudObj> CREATOR = new Parcelable.Creator<SoundCloudObj>() {
		@Override
		public SoundCloudObj createFromParcel(Parcel in) {
			return new SoundCloudObj(in);
		}

		@Override
		public SoundCloudObj[] newArray(int size) {
			return new SoundCloudObj[size];
		}
	};

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public String getArtwork_url() {
		return artwork_url;
	}

	public void setArtwork_url(String artwork_url) {
		this.artwork_url = artwork_url;
	}

	public String getSourceType() {
		return SOURCE_TYPE;
	}
}
