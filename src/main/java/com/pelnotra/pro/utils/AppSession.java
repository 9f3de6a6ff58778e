/*
 * Wraps the app's private SharedPreferences file "App_Preferences" as a string store. The
 * constructor opens the file, Get_key reads a value and Set_key writes one, under one of the key
 * strings declared as fields.
 */
package com.pelnotra.pro.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSession {
	private String SHARED = "App_Preferences";
	private SharedPreferences.Editor editor;
	private SharedPreferences sharedPref;
	public String App_first_time = "App Player start first time";
	public String Player_songs_name = "player songs namer";
	public String Player_artists_name = "player artist name";
	public String Player_SearchFilter_keywords = "player search filter keywords";
	public String Player_play_mode = "player play mode";
	public String Player_suffle_play_mode = "player suffle play mode";
	public String Player_favirate_id = "player favirate id";
	public String Player_recent_id = "player recent id";
	
	public AppSession(Context context) {
		// Open the app's private preferences file
		sharedPref = context.getSharedPreferences(SHARED,Context.MODE_PRIVATE);
				
	}
	
	/**
	 * Returns null when the key has never been set.
	 */
	public String Get_key(String key){
		return sharedPref.getString(key, null);
	}

	public void Set_key(String key,String value){
		// Use a SharedPreferences.edit() object to save preferences
		editor = sharedPref.edit();
		editor.putString(key, value);
		// commit writes synchronously before returning, so a Get_key right after sees the new
		// value.
		editor.commit();
	}
}
