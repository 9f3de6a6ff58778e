package com.pelnotra.pro.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One ad of the ads feed: title, message, link opened by the dialog's positive button and
 * icon URL. Built field by field by the feed's XML handler; Parcelable because it travels in
 * the broadcast to AdsReceiver and on to AdsDialog.
 */
public class AdsObj implements Parcelable {
	private String title_id;
	private String message_id;
	private String link_id;
	private String icon_id;

	public AdsObj() {
	}

	private AdsObj(Parcel in) {
		title_id = in.readString();
		message_id = in.readString();
		link_id = in.readString();
		icon_id = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title_id);
		dest.writeString(message_id);
		dest.writeString(link_id);
		dest.writeString(icon_id);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<AdsObj> CREATOR = new Parcelable.Creator<AdsObj>() {
		@Override
		public AdsObj createFromParcel(Parcel in) {
			return new AdsObj(in);
		}

		@Override
		public AdsObj[] newArray(int size) {
			return new AdsObj[size];
		}
	};

	public String getTitle_id() {
		return title_id;
	}

	public void setTitle_id(String title_id) {
		this.title_id = title_id;
	}

	public String getMessage_id() {
		return message_id;
	}

	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}

	public String getLink_id() {
		return link_id;
	}

	public void setLink_id(String link_id) {
		this.link_id = link_id;
	}

	public String getIcon_id() {
		return icon_id;
	}

	public void setIcon_id(String icon_id) {
		this.icon_id = icon_id;
	}

}
