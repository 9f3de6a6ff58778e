package com.pelnotra.pro;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.pelnotra.pro.fragment.ListFragmentSongs;
import com.pelnotra.pro.fragment.ReceiverFragment;
import com.talsalix.musicalice.R;

/**
 * The songs of one artist, album, folder or playlist. The intent's extras (title, SearchBy, _id)
 * become the arguments of ListFragmentSongs.
 */
public class ListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));

        if (savedInstanceState == null) {
            ListFragmentSongs songs = new ListFragmentSongs();
            songs.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.list_content, songs)
                    .add(R.id.bottom_player_container, new ReceiverFragment())
                    .commit();
        }
    }
}
