package com.pelnotra.pro.model;

/**
 * The user's edit of an album or artist (obj_type "album" or "artist"): name, genre, year,
 * track count and picture (a content Uri string). Unset values are null or 0, but for the genre
 * of an edit begun on EditActivity, which is empty.
 */
public class EditObject {
	private long obj_id;
	private String obj_type;
	private String _name;
	private String _genre;
	private int _year;
	private int _track;
	private String _pic;

	// DbAdapter's first insert of an edit binds its genre as text, so it must not be null.
	public EditObject(long obj_id, String obj_type) {
		this(obj_id, obj_type, null);
		this._genre = "";
	}

	public EditObject(long obj_id, String obj_type, String _pic) {
		this.obj_id = obj_id;
		this.obj_type = obj_type;
		this._pic = _pic;
	}

	public long getObj_id() {
		return obj_id;
	}

	public String getObj_type() {
		return obj_type;
	}

	public String get_name() {
		return _name;
	}

	public void set_name(String _name) {
		this._name = _name;
	}

	public String get_genre() {
		return _genre;
	}

	public void set_genre(String _genre) {
		this._genre = _genre;
	}

	public int get_year() {
		return _year;
	}

	public void set_year(int _year) {
		this._year = _year;
	}

	public int get_track() {
		return _track;
	}

	public void set_track(int _track) {
		this._track = _track;
	}

	public String get_pic() {
		return _pic;
	}

}
