package com.pelnotra.pro.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.talsalix.musicalice.R;

/**
 * Settings screen: the songs sort order ("prefSortingFrequency", read by ListFragmentSongs from
 * the default preferences) and the DeleteArtPreference entries.
 */
public class SettingsActivity extends PreferenceActivity {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
