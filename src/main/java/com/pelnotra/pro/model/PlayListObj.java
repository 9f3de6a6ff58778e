package com.pelnotra.pro.model;

/**
 * A playlist: its row id and its name. toString gives the name, which the "add to playlist"
 * dialogs show.
 */
public class PlayListObj {
	private long _id;
	private String _value;

	public PlayListObj(long _id, String _value) {
		this._id = _id;
		this._value = _value;
	}

	public long get_id() {
		return _id;
	}

	public String get_value() {
		return _value;
	}

	public void set_value(String _value) {
		this._value = _value;
	}

	@Override
	public String toString() {
		return _value;
	}
}
