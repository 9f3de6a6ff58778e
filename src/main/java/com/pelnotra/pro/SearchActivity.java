/*
 * Lets the user search one of three song sources, picked in a spinner, and shows the results in a
 * paged ListView. A submitted query clears the adapters, resets serviceOffset and calls
 * UpdateList, which dispatches on the spinner text to a Functions fetch and appends the parsed
 * page to the matching adapter. Scrolling to the footer fetches the next page, with loadingMore
 * keeping one request in flight at a time. Tapping a row saves the whole visible result list as
 * the recent playlist and asks PlayerService to play that index. While the activity is resumed, a
 * broadcast receiver highlights the song reported as playing.
 */
package com.pelnotra.pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.pelnotra.pro.adapter.Search4sharedSongslistAdapter;
import com.pelnotra.pro.adapter.SearchJamendoSongslistAdapter;
import com.pelnotra.pro.adapter.SearchSoundCloudSongslistAdapter;
import com.pelnotra.pro.db.DbAdapter;
import com.pelnotra.pro.model.JamendoObj;
import com.pelnotra.pro.model.SongsObj;
import com.pelnotra.pro.model.SoundCloudObj;
import com.pelnotra.pro.model._4sharedObj;
import com.pelnotra.pro.service.PlayerService;
import com.pelnotra.pro.utils.AppSession;
import com.pelnotra.pro.utils.Functions;
import com.pelnotra.pro.utils.StaticVariable;
import com.talsalix.musicalice.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {
    private String TAG = this.getClass().getSimpleName();
    private SearchView searchView;
    private ListView search_result_listView;
    private Spinner filter_spinner;
    /**
     * Spinner labels. Every branch in this class compares the selected spinner text to these exact
     * strings, ignoring case, so renaming one breaks each dispatch on it.
     */
    private String[] filter = new String[]{"Site1", "Site2", "Site3"};
    /**
     * Progress view shown in place of the list until the first page of a new search arrives.
     */
    private View waitingresult;
    /**
     * List footer holding the loadmore and nomore indicators that the fetch callbacks toggle.
     */
    private View FooterView;
    private AppSession sessions;
    private Functions function = new Functions();
    private DbAdapter DBAdapter;
    /**
     * Set true by each UpdateList call and cleared only by a successful non-final page, so
     * onScroll cannot start a second request while one is pending. A JSON parse failure also
     * leaves it true, which stops automatic paging until the next submit.
     */
    private boolean loadingMore = false;
    /**
     * Paging cursor whose meaning depends on the source. Site1 advances it by 10 per page, Site2
     * takes the "position" of the last result, and Site3 counts the files received. Submit resets
     * it to 0, as does a filter change.
     */
    private int serviceOffset = 0;
    /**
     * Run on the UI thread when a page request fails: the list shows what it holds, the footer
     * stops loading and a toast tells the user. loadingMore stays true.
     */
    private Runnable searchFailed = new Runnable() {
        public void run() {
            waitingresult.setVisibility(View.GONE);
            search_result_listView.setVisibility(View.VISIBLE);
            FooterView.findViewById(R.id.loadmore).setVisibility(View.INVISIBLE);
            Toast.makeText(SearchActivity.this, R.string.search_failed, Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * One adapter per source. Only the one matching the spinner is attached to the list. The Site1
     * adapter is created in onCreate, the others when their spinner entry is first chosen, and a
     * spinner change always replaces the adapter with an empty one.
     */
    private SearchSoundCloudSongslistAdapter mSoundCloudListAdapter;
    private SearchJamendoSongslistAdapter mJamendoListAdapter;
    private Search4sharedSongslistAdapter m4sharedListAdapter;
    /**
     * onScroll also fires after layout changes, not only on user scrolls, so an appended page that
     * still fits the screen triggers the next fetch at once.
     */
    private AbsListView.OnScrollListener scroll = new AbsListView.OnScrollListener() {
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            if (function.isNetworkConnected(SearchActivity.this)) {
                // totalItemCount counts the footer, e.g. first 0 + visible 11 == total 11 (10
                // songs plus footer) means the footer is on screen.
                int lastInScreen = firstVisibleItem + visibleItemCount;

                // reached the end of the list: fetch the next page
                if ((lastInScreen == totalItemCount) && !(loadingMore)) {
                    Log.i(TAG, "load more");
                    // An empty query means nothing has been searched yet, so no page is requested.
                    if (searchView.getQuery().toString().trim().length() > 0) {
                        UpdateList(searchView.getQuery().toString().trim());
                    }
                }
            } else {
                // Offline, this toast repeats on every onScroll call, and both footer indicators
                // are hidden.
                Toast.makeText(SearchActivity.this, R.string.errorinterent, Toast.LENGTH_SHORT).show();
                FooterView.findViewById(R.id.loadmore).setVisibility(View.INVISIBLE);
                FooterView.findViewById(R.id.nomore).setVisibility(View.INVISIBLE);

            }
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    };
    /**
     * Each tap copies the whole current result list into the database and the recent playlist, so
     * the player service can step through the other results after the tapped one.
     */
    private AdapterView.OnItemClickListener onitemclick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (function.isNetworkConnected(SearchActivity.this)) {
                if (filter_spinner.getSelectedItem().toString().equalsIgnoreCase("Site1")) {
                    System.err.println("mSoundCloudListAdapter " + mSoundCloudListAdapter.getItem(position));
                    DBAdapter.CreateDownloadedRecords(converterSoundCloudList(mSoundCloudListAdapter.getItemList()), 2);
                    // Get_key must return a numeric string here, or Long.parseLong throws
                    // NumberFormatException.
                    DBAdapter.ResetRecentPlaylist(Long.parseLong(sessions.Get_key(sessions.Player_recent_id)), converterSoundCloudList(mSoundCloudListAdapter.getItemList()));
                } else if (filter_spinner.getSelectedItem().toString().equalsIgnoreCase("Site2")) {
                    System.err.println("mJamendoListAdapter " + mJamendoListAdapter.getItem(position));
                    DBAdapter.CreateDownloadedRecords(converterJamendoList(mJamendoListAdapter.getItemList()), 2);
                    DBAdapter.ResetRecentPlaylist(Long.parseLong(sessions.Get_key(sessions.Player_recent_id)), converterJamendoList(mJamendoListAdapter.getItemList()));

                } else if (filter_spinner.getSelectedItem().toString().equalsIgnoreCase("Site3")) {
                    System.err.println("m4sharedListAdapter " + m4sharedListAdapter.getItem(position));
                    DBAdapter.CreateDownloadedRecords(converter4sharedList(m4sharedListAdapter.getItemList()), 2);
                    DBAdapter.ResetRecentPlaylist(Long.parseLong(sessions.Get_key(sessions.Player_recent_id)), converter4sharedList(m4sharedListAdapter.getItemList()));

                }

                Intent playerservice = new Intent(SearchActivity.this, PlayerService.class);
                playerservice.putExtra("Key", "playsong");
                playerservice.putExtra("isProgressable", false);
                // position indexes the list stored just above. It matches adapter positions because
                // the list has no header views and the footer is added as not selectable, so taps
                // on it never reach this listener.
                playerservice.putExtra("index", position);
                startService(playerservice);

            } else {
                Toast.makeText(SearchActivity.this, R.string.errorinterent, Toast.LENGTH_SHORT).show();
            }
        }

    };
    /**
     * Changing the source replaces the results with an empty adapter for that source and, if a
     * query is present, refetches its first page.
     */
    private AdapterView.OnItemSelectedListener onitemselection = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            // position indexes filter because the spinner adapter is built from that array.
            System.out.println(filter[position]);
            if (filter_spinner.getSelectedItem().toString().equalsIgnoreCase("Site1")) {
                mSoundCloudListAdapter = new SearchSoundCloudSongslistAdapter(SearchActivity.this, R.layout.search_songs_list_item, new ArrayList<SoundCloudObj>());
                search_result_listView.setAdapter(mSoundCloudListAdapter);
            } else if (filter_spinner.getSelectedItem().toString().equalsIgnoreCase("Site2")) {
                mJamendoListAdapter = new SearchJamendoSongslistAdapter(SearchActivity.this, R.layout.search_songs_list_item, new ArrayList<JamendoObj>());
                search_result_listView.setAdapter(mJamendoListAdapter);

            } else if (filter_spinner.getSelectedItem().toString().equalsIgnoreCase("Site3")) {
                m4sharedListAdapter = new Search4sharedSongslistAdapter(SearchActivity.this, R.layout.search_songs_list_item, new ArrayList<_4sharedObj>());
                search_result_listView.setAdapter(m4sharedListAdapter);
            }
            System.out.println(search_result_listView.getAdapter());
            if (function.isNetworkConnected(SearchActivity.this)) {
                if (searchView.getQuery().toString().trim().length() > 0) {
                    findViewById(R.id.waitingresult).setVisibility(View.VISIBLE);
                    search_result_listView.setVisibility(View.GONE);
                    FooterView.findViewById(R.id.loadmore).setVisibility(View.VISIBLE);
                    FooterView.findViewById(R.id.nomore).setVisibility(View.INVISIBLE);
                    serviceOffset = 0;
                    UpdateList(searchView.getQuery().toString().trim());
                    // The scroll listener is removed, so after a source change only the first page
                    // loads until the next submit attaches it again.
                    search_result_listView.setOnScrollListener(null);

                }


            } else {
                Toast.makeText(SearchActivity.this, R.string.errorinterent, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    };
    private SearchView.OnQueryTextListener mOnQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves typing to the SearchView's default handling. Searches start
            // only on submit.
            return false;

        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            if (function.isNetworkConnected(SearchActivity.this)) {

                Toast.makeText(SearchActivity.this, query, Toast.LENGTH_SHORT).show();
                // Clearing focus hides the soft keyboard so the results are visible.
                searchView.clearFocus();
                // Only the Site1 adapter is sure to exist. The other two are null until their
                // spinner entry has been chosen.
                if (mSoundCloudListAdapter != null) {
                    mSoundCloudListAdapter.clear();
                }
                if (m4sharedListAdapter != null) {
                    m4sharedListAdapter.clear();
                }
                if (mJamendoListAdapter != null) {
                    mJamendoListAdapter.clear();
                }

                // A new query starts paging from the first page for whichever source is selected.
                serviceOffset = 0;
                waitingresult.setVisibility(View.VISIBLE);
                search_result_listView.setVisibility(View.GONE);
                FooterView.findViewById(R.id.loadmore).setVisibility(View.VISIBLE);
                FooterView.findViewById(R.id.nomore).setVisibility(View.INVISIBLE);

                // Only a non-blank query sends a request and attaches the scroll listener that
                // loads later pages.
                if (query.trim().length() > 0) {
                    UpdateList(query);
                    search_result_listView.setOnScrollListener(scroll);

                }

            } else {
                // The first listener opens the system wireless settings, the second only dismisses
                // the dialog.
                function.showdialogs(SearchActivity.this, getString(R.string.nointernet), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SearchActivity.this.startActivity(new Intent(

                                Settings.ACTION_WIRELESS_SETTINGS));
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

            }
            // Returning true marks the submit as handled, so the SearchView takes no default
            // action of its own.
            return true;
        }
    };
    /**
     * Lowercased substrings that hide matching Site1 results. The Site2 and Site3 branches do not
     * apply them.
     */
    private List<String> filter_keyword = new ArrayList<String>();
    //for service broadcast intent
    private IntentFilter intFilt = new IntentFilter(

            "musicplayerpro_action_for_service_activity");
    private LocalBroadCastReciever localreciever = new LocalBroadCastReciever();

    /**
     * Last song reported as playing. It is compared by id so the same song is not re-highlighted
     * on every time update.
     */
    private SongsObj playingSong = null;

    /**
     * Builds the views and installs the Site1 adapter, which matches the spinner's default first
     * entry.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        DBAdapter = new DbAdapter(this);

        sessions = new AppSession(this);
        // commons-lang3 split returns null for a null input and drops empty tokens, e.g.
        // "live,,remix" gives ["live", "remix"]. The null check keeps a missing setting from
        // throwing.
        String[] keywords = StringUtils.split(sessions.Get_key(sessions.Player_SearchFilter_keywords), ",");
        if (keywords != null) {
            filter_keyword.addAll(Arrays.asList(keywords));
        }


        waitingresult = findViewById(R.id.waitingresult);

        // Hidden until a search starts. The list itself stays visible, empty.
        waitingresult.setVisibility(View.GONE);
        search_result_listView = (ListView) findViewById(R.id.search_result_listView);

        search_result_listView.setOnItemClickListener(onitemclick);
        filter_spinner = (Spinner) findViewById(R.id.filter_spinner);


        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, filter);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filter_spinner.setAdapter(adapter);
        filter_spinner.setOnItemSelectedListener(onitemselection);
        LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with the list as parent but attachToRoot false gives the footer
        // list-appropriate layout params without adding it twice.
        FooterView = mInflater.inflate(R.layout.footer_view, search_result_listView, false);
        // Added as not selectable, and before setAdapter, which older Android releases require for
        // footers.
        search_result_listView.addFooterView(FooterView, null, false);
        mSoundCloudListAdapter = new SearchSoundCloudSongslistAdapter(SearchActivity.this, R.layout.search_songs_list_item, new ArrayList<SoundCloudObj>());
        search_result_listView.setAdapter(mSoundCloudListAdapter);

    }

    /**
     * List<SoundCloudObj> is not a List<SongsObj> under Java generics, so the items are copied
     * into a new list of the supertype. Each call builds a fresh list.
     */
    private List<SongsObj> converterSoundCloudList(List<SoundCloudObj> objs) {
        List<SongsObj> songs = new ArrayList<SongsObj>();
        songs.addAll(objs);
        return songs;
    }

    private List<SongsObj> converterJamendoList(List<JamendoObj> objs) {
        List<SongsObj> songs = new ArrayList<SongsObj>();
        songs.addAll(objs);
        return songs;
    }

    private List<SongsObj> converter4sharedList(List<_4sharedObj> objs) {
        List<SongsObj> songs = new ArrayList<SongsObj>();
        songs.addAll(objs);
        return songs;
    }

    // true when the title contains one of the user's filter keywords
    private boolean keywordFilterResult(String title) {
        boolean result = false;
        for (int i = 0; i < filter_keyword.size(); i++) {
            System.err.println(title + "--" + filter_keyword.get(i) + " == " + title.toLowerCase(Locale.getDefault()).contains(filter_keyword.get(i).toLowerCase(Locale.getDefault())));
            if (title.toLowerCase(Locale.getDefault()).contains(filter_keyword.get(i).toLowerCase(Locale.getDefault()))) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Requests the page at serviceOffset for the selected source. Each source's callback parses
     * its own JSON shape, appends to its own adapter and advances serviceOffset in its own way.
     * onError posts searchFailed to the UI thread through runOnUiThread.
     */
    private void UpdateList(final String query) {
        System.err.println("UpdateList........................");
        loadingMore = true;
        if (filter_spinner.getSelectedItem().toString().equalsIgnoreCase("Site1")) {
            function.SoundCloudFetch(this, query,
                    serviceOffset, new Functions.RequestListener() {

                        @Override
                        public void onError(Exception e) {
                            Log.e(TAG, String.valueOf(e));
                            runOnUiThread(searchFailed);

                        }

                        @Override
                        public void onComplete(Object response) {
                            Log.e(TAG, String.valueOf(response));

                            waitingresult.setVisibility(View.GONE);
                            search_result_listView.setVisibility(View.VISIBLE);
                            try {

                                JSONObject json = new JSONObject(String.valueOf(response));

                                SoundCloudObj song;
                                // More results exist while the reported total exceeds the offset.
                                // E.g. with total_results 25, pages at offsets 0, 10 and 20 load,
                                // and at 30 the else branch ends paging.
                                if (json.getInt("total_results") > serviceOffset) {
                                    JSONArray arr = json.getJSONArray("collection");

                                    for (int i = 0; i < arr.length(); i++) {
                                        song = new SoundCloudObj(arr.getJSONObject(i));
                                        System.out.println(song);
                                        // Items without data, and titles matching a filter
                                        // keyword, are skipped but still count toward the offset.
                                        if (song.get_data() != null && !keywordFilterResult(song.getTitle())) {
                                            mSoundCloudListAdapter.add(song);
                                        }

                                    }
                                    mSoundCloudListAdapter.notifyDataSetChanged();
                                    loadingMore = false;
                                    // The offset moves by a fixed 10 however many items the page
                                    // held.
                                    serviceOffset += 10;

                                } else {
                                    // End of results: the footer shows nomore and the scroll
                                    // listener is removed, so no further requests are made.
                                    // loadingMore stays true.
                                    FooterView.findViewById(R.id.loadmore).setVisibility(View.INVISIBLE);
                                    FooterView.findViewById(R.id.nomore).setVisibility(View.VISIBLE);

                                    search_result_listView.setOnScrollListener(null);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }

                    });

        } else if (filter_spinner.getSelectedItem().toString().equalsIgnoreCase("Site2")) {
            function.JamendoFetch(this, query,
                    serviceOffset, new Functions.RequestListener() {

                        @Override
                        public void onError(Exception e) {
                            Log.e(TAG, String.valueOf(e));
                            runOnUiThread(searchFailed);
                        }

                        @Override
                        public void onComplete(Object response) {

                            Log.e(TAG, String.valueOf(response));
                            findViewById(R.id.waitingresult).setVisibility(View.GONE);
                            search_result_listView.setVisibility(View.VISIBLE);
                            try {

                                JSONObject json = new JSONObject(String.valueOf(response));
                                // If headers are missing, nothing is appended and loadingMore
                                // stays true.
                                if (json.has("headers")) {
                                    // The results_count in the headers is compared with the
                                    // current offset in the same way as Site1's total.
                                    if (json.getJSONObject("headers").getInt("results_count") > serviceOffset) {
                                        if (json.has("results")) {
                                            JSONArray results = json.getJSONArray("results");
                                            JSONObject item;
                                            JamendoObj song;
                                            List<JamendoObj> songs = new ArrayList<JamendoObj>();
                                            for (int i = 0; i < results.length(); i++) {
                                                item = results.getJSONObject(i);
                                                song = new JamendoObj(item);
                                                // The offset becomes the position of the last item
                                                // that has one. E.g. items at positions 11 through
                                                // 20 leave serviceOffset at 20 for the next request.
                                                if (item.has("position")) {
                                                    serviceOffset = item.getInt("position");
                                                }
                                                System.out.println(serviceOffset + " " + song);

                                                songs.add(song);


                                            }
                                            // Site2 results are appended unfiltered: there is no
                                            // data check and no keyword check.
                                            mJamendoListAdapter.addAll(songs);

                                            mJamendoListAdapter.notifyDataSetChanged();
                                            loadingMore = false;

                                        }

                                    } else {
                                        FooterView.findViewById(R.id.loadmore).setVisibility(View.INVISIBLE);
                                        FooterView.findViewById(R.id.nomore).setVisibility(View.VISIBLE);

                                        search_result_listView.setOnScrollListener(null);
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }
                    });
        } else if (filter_spinner.getSelectedItem().toString().equalsIgnoreCase("Site3")) {
            function._4sharedFetch(this, query,
                    serviceOffset, new Functions.RequestListener() {

                        @Override
                        public void onComplete(Object response) {
                            Log.e(TAG, String.valueOf(response));
                            findViewById(R.id.waitingresult).setVisibility(View.GONE);
                            search_result_listView.setVisibility(View.VISIBLE);
                            try {

                                JSONObject json = new JSONObject(String.valueOf(response));
                                if (json.has("files")) {
                                    JSONArray files = json.getJSONArray("files");
                                    JSONObject item;
                                    _4sharedObj song;
                                    List<_4sharedObj> songs = new ArrayList<_4sharedObj>();
                                    for (int i = 0; i < files.length(); i++) {
                                        item = files.getJSONObject(i);
                                        song = new _4sharedObj(item);
                                        // The offset counts received files, e.g. two pages of 10
                                        // leave it at 20. Site3 has no total, so the end is
                                        // detected only by an empty page.
                                        serviceOffset += 1;
                                        songs.add(song);
                                    }
                                    m4sharedListAdapter.addAll(songs);

                                    m4sharedListAdapter.notifyDataSetChanged();
                                    // An empty page is the end of the results: loadingMore stays
                                    // true, else the relayout's onScroll would fetch it again and again.
                                    loadingMore = files.length() == 0;
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }

                        @Override
                        public void onError(Exception e) {
                            Log.e(TAG, String.valueOf(e));
                            runOnUiThread(searchFailed);

                        }

                    });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // searchView is assigned only here, and the query, scroll and spinner handlers all read
        // it, so they depend on the options menu having been created.
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setQueryHint("Song Titles....");
        // Keeps the search field expanded rather than collapsed to an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(mOnQueryTextListener);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar Up arrow closes the activity.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "onPause unregisterReceiver......");
        // Balanced with registration in onResume. Unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(localreciever);
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume registerReceiver.......");
        registerReceiver(localreciever, intFilt);
    }


    private class LocalBroadCastReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getExtras();
            // Only FLAG_TO_SET_NEW_TIME is acted on. Any other flag value is ignored.
            int flag = bundle.getInt("musicplayerpro_my_play_service_flag");
            switch (flag) {

                case StaticVariable.FLAG_TO_SET_NEW_TIME:
                    SongsObj currentSongObj = bundle.getParcelable("musicplayerpro_current_song_object");
                    if (currentSongObj != null) {
                        // a null playingSong lands in the catch, which highlights the new song too
                        try {
                            // Ids are compared as strings, so only a change of song calls
                            // UpdateIndexOfItem on the adapter for the selected source.
                            if (!String.valueOf(currentSongObj.get_songid()).equalsIgnoreCase(String.valueOf(playingSong.get_songid()))) {
                                if (filter_spinner.getSelectedItem().toString().equalsIgnoreCase("Site1")) {
                                    mSoundCloudListAdapter.UpdateIndexOfItem(currentSongObj);
                                } else if (filter_spinner.getSelectedItem().toString().equalsIgnoreCase("Site2")) {
                                    mJamendoListAdapter.UpdateIndexOfItem(currentSongObj);
                                } else if (filter_spinner.getSelectedItem().toString().equalsIgnoreCase("Site3")) {
                                    m4sharedListAdapter.UpdateIndexOfItem(currentSongObj);
                                }
                                playingSong = currentSongObj;
                            } else {
                                // Same song: only the reference is refreshed, with no adapter
                                // update.
                                playingSong = currentSongObj;
                            }

                        } catch (NullPointerException e) {
                            if (filter_spinner.getSelectedItem().toString().equalsIgnoreCase("Site1")) {
                                mSoundCloudListAdapter.UpdateIndexOfItem(currentSongObj);
                            } else if (filter_spinner.getSelectedItem().toString().equalsIgnoreCase("Site2")) {
                                mJamendoListAdapter.UpdateIndexOfItem(currentSongObj);
                            } else if (filter_spinner.getSelectedItem().toString().equalsIgnoreCase("Site3")) {
                                m4sharedListAdapter.UpdateIndexOfItem(currentSongObj);
                            }
                            playingSong = currentSongObj;
                        }
                    }
                    break;
                default:

                    break;
            }

        }

    }


}
