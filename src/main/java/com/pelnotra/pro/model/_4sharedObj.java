package com.pelnotra.pro.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A Site3 file. For a search result _data holds the file's download page until the stream is
 * resolved from its preview page, which also supplies the duration and the artist (genre, null
 * until then).
 * date_added is in Date.toString() form, the form the search row parses.
 */
public class _4sharedObj extends SongsObj {
	private static final String SOURCE_TYPE = "4shared";
	// The form of the "modified" field.
	private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
	private String genre;
	private String artwork_url;

	// Used by the XML restore, which sets the fields one by one.
	public _4sharedObj() {
		super();
	}

	/**
	 * A file of a search result: fields id, name, size (bytes), downloadPage and modified
	 * (ISO 8601, e.g. 2015-03-28T09:31:16.000+0000).
	 */
	public _4sharedObj(JSONObject json) throws JSONException {
		super(json.getString("id"), optText(json, "downloadPage", "NULL"), json.getString("name"),
				0, toDateText(optText(json, "modified", null)), json.optInt("size", 0), 2);
		artwork_url = "NULL";
	}

	// The source type is fixed by the class; the stored value only chose the class.
	public _4sharedObj(String song_id, long duration, String title, String genre,
			String artwork_url, String _data, String date_added, int _size, int downloadedFlag,
			String sourceType) {
		super(song_id, _data, title, duration, date_added, _size, downloadedFlag);
		this.genre = genre;
		this.artwork_url = artwork_url;
	}

	private _4sharedObj(Parcel in) {
		super(in);
		genre = in.readString();
		artwork_url = in.readString();
	}

	private static String toDateText(String modified) {
		if (modified != null) {
			try {
				return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(modified).toString();
			} catch (ParseException e) {
			}
		}
		return new Date().toString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(genre);
		dest.writeString(artwork_url);
	}

	public static final Parcelable.Creator<_4sharedObj> CREATOR = new Parcelable.Creator<_4sharedObj>() {
		@Override
		public _4sharedObj createFromParcel(Parcel in) {
			return new _4sharedObj(in);
		}

		@Override
		public _4sharedObj[] newArray(int size) {
			return new _4sharedObj[size];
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
