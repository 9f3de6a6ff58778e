package com.pelnotra.pro.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Site2 track. _data is its download URL and streaming_url its stream URL. The genre holds
 * the artist name, which is what the lists show on the artist line.
 */
public class JamendoObj extends SongsObj {
	private static final String SOURCE_TYPE = "jamendo";
	private String genre;
	private String artwork_url;
	private String streaming_url;
	private int position;

	// Used by the XML restore, which sets the fields one by one.
	public JamendoObj() {
		super();
	}

	/**
	 * A track of a search result: fields id, name, duration (seconds), artist_name,
	 * album_image (else image), audiodownload (else audio), audio, releasedate, position.
	 */
	public JamendoObj(JSONObject json) throws JSONException {
		super(json.getString("id"),
				optText(json, "audiodownload", optText(json, "audio", "NULL")),
				json.getString("name"), json.optLong("duration", 0) * 1000,
				optText(json, "releasedate", ""), 0, 2);
		genre = optText(json, "artist_name", "Unknown artist");
		artwork_url = optText(json, "album_image", optText(json, "image", "NULL"));
		streaming_url = optText(json, "audio", "NULL");
		position = json.optInt("position", 0);
	}

	// The source type is fixed by the class; the stored value only chose the class.
	public JamendoObj(String song_id, long duration, String title, String genre,
			String artwork_url, String _data, String date_added, int _size, int downloadedFlag,
			String streaming_url, int position, String sourceType) {
		super(song_id, _data, title, duration, date_added, _size, downloadedFlag);
		this.genre = genre;
		this.artwork_url = artwork_url;
		this.streaming_url = streaming_url;
		this.position = position;
	}

	private JamendoObj(Parcel in) {
		super(in);
		genre = in.readString();
		artwork_url = in.readString();
		streaming_url = in.readString();
		position = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(genre);
		dest.writeString(artwork_url);
		dest.writeString(streaming_url);
		dest.writeInt(position);
	}

	public static final Parcelable.Creator<JamendoObj> CREATOR = new Parcelable.Creator<JamendoObj>() {
		@Override
		public JamendoObj createFromParcel(Parcel in) {
			return new JamendoObj(in);
		}

		@Override
		public JamendoObj[] newArray(int size) {
			return new JamendoObj[size];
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

	public String getStreaming_url() {
		return streaming_url;
	}

	public void setStreaming_url(String streaming_url) {
		this.streaming_url = streaming_url;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getSourceType() {
		return SOURCE_TYPE;
	}
}
