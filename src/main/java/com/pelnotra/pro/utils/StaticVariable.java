/*
 * Collects the app's shared constants: four broadcast action strings, string keys for values sent
 * with them (flag, times, title, artist, seek bar state, album, artist and current song objects),
 * and integer flags numbered 1 to 12.
 */
package com.pelnotra.pro.utils;

public class StaticVariable {
	
	/**
	 * A broadcast is sent and filtered by its action string, so sender and receiver must use the
	 * same constant.
	 */
	public static final String BROADCAST_ACTION = "musicplayerpro_action_for_my_player_service";
	
	public static final String ALBUM_BROADCAST_ACTION = "musicplayerpro_action_for_album_downloader";
	
	public static final String ARTIST_BROADCAST_ACTION = "musicplayerpro_action_for_artist_downloader";
	
	public static final String PLAYER_BROADCAST_ACTION = "musicplayerpro_action_for_service_activity";
	
	public static final String TAG_FOR_FLAG = "musicplayerpro_my_play_service_flag";
	
	public static final String TAG_FOR_TEXTVIEW_TOTAL = "musicplayerpro_total";

	public static final String TAG_FOR_TEXTVIEW_CURRENT = "musicplayerpro_current";
	
	public static final String TAG_FOR_NEW_TITLE = "musicplayerpro_title";

	public static final String TAG_FOR_NEW_ARTIST = "musicplayerpro_artist";
	
	public static final String TAG_FOR_SEEKBAR_POSITION_PROGRESS = "musicplayerpro_position_progress";
	
	public static final String TAG_FOR_SEEKBAR_POSITION_CHANGE = "musicplayerpro_position_change";
	
	public static final String TAG_FOR_SEEKBAR_ISPROGRESSABLE = "musicplayerpro_seekbar_progress_changeable";
	
	public static final String TAG_FOR_SEEKBAR_ENABLE = "musicplayerpro_enable";

	public static final String TAG_FOR_ALBUM_OBJECT = "musicplayerpro_album_object_flag";
	
	public static final String TAG_FOR_ARTIST_OBJECT = "musicplayerpro_artist_object_flag";

	public static final String TAG_FOR_CURRENT_SONG_OBJECT = "musicplayerpro_current_song_object";
	
	/**
	 * The twelve flags are distinct integers from 1 to 12, so a receiver can tell them apart in a
	 * switch; a new flag needs an unused value.
	 */
	public static final int FLAG_TO_CHANGE_BUTTON_TO_PLAY = 1;
	
	public static final int FLAG_TO_CHANGE_BUTTON_TO_PAUSE = 2;
	
	public static final int FLAG_TO_CLOSE_PLAYER = 3;
	
	public static final int FLAG_TO_SET_NEW_TIME = 4;
	
	public static final int FLAG_TO_SET_NEW_TITLE_ARTIST = 5;

	public static final int FLAG_TO_SET_SEEKBAR_ENABLE = 6;
	
	public static final int FLAG_PLAY_BUTTON = 7;
	
	public static final int FLAG_PREVIOUS_BUTTON = 8;

	public static final int FLAG_NEXT_BUTTON = 9;
	
	public static final int FLAG_INITIAL_STATE = 10;
	
	public static final int FLAG_SEEK_PLAYER = 11;

	public static final int FLAG_TO_OPEN_PLAYER = 12;
	
}
