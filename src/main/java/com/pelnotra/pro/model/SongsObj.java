package com.pelnotra.pro.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Fields shared by every song, local or online. Each concrete subclass has its own CREATOR so
 * its runtime type survives parcelling. The natural order is by title, ignoring case.
 */
public abstract class SongsObj implements Parcelable, Comparable<SongsObj> {
	private String _songid;
	private String _data;
	private String title;
	private long duration;
	private int _size;
	private int downloadedFlag;
	private String date_added;

	protected SongsObj() {
	}

	protected SongsObj(String _songid, String _data, String title, long duration,
			String date_added, int _size, int downloadedFlag) {
		this._songid = _songid;
		this._data = _data;
		this.title = title;
		this.duration = duration;
		this.date_added = date_added;
		this._size = _size;
		this.downloadedFlag = downloadedFlag;
	}

	protected SongsObj(Parcel in) {
		_songid = in.readString();
		_data = in.readString();
		title = in.readString();
		duration = in.readLong();
		_size = in.readInt();
		downloadedFlag = in.readInt();
		date_added = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_songid);
		dest.writeString(_data);
		dest.writeString(title);
		dest.writeLong(duration);
		dest.writeInt(_size);
		dest.writeInt(downloadedFlag);
		dest.writeString(date_added);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public int compareTo(SongsObj another) {
		return title.compareToIgnoreCase(another.title);
	}

	/**
	 * The text of a JSON field, or fallback when the field is missing, JSON null or empty.
	 * (optString alone turns a JSON null into the text "null".)
	 */
	protected static String optText(JSONObject json, String name, String fallback) {
		if (json.isNull(name) || json.optString(name).length() == 0)
			return fallback;
		return json.optString(name);
	}

	public String get_songid() {
		return _songid;
	}

	public void set_songid(String _songid) {
		this._songid = _songid;
	}

	public String get_data() {
		return _data;
	}

	public void set_data(String _data) {
		this._data = _data;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public int get_size() {
		return _size;
	}

	public void set_size(int _size) {
		this._size = _size;
	}

	public int getDownloadedFlag() {
		return downloadedFlag;
	}

	public void setDownloadedFlag(int downloadedFlag) {
		this.downloadedFlag = downloadedFlag;
	}

	public String getDate_added() {
		return date_added;
	}
}
