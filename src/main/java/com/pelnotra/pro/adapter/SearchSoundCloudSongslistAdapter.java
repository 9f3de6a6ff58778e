/*
 * Backs a list of SoundCloud search results, showing each track's title, genre and formatted
 * duration, with one row able to carry a playing icon. UpdateIndexOfItem finds that row by song id
 * and triggers a redraw, and getView compares each position against it while binding. The overflow
 * button on each row opens a popup that starts a download with a toast, stores the track as a
 * favourite or queue entry through DbAdapter, or offers a playlist picker. The picker's "Create"
 * button leads to ShowCreateplaylist, which creates a named playlist and adds the track to it.
 */
package com.pelnotra.pro.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.pro.db.DbAdapter;
import com.pelnotra.pro.model.PlayListObj;
import com.pelnotra.pro.model.SongsObj;
import com.pelnotra.pro.model.SoundCloudObj;
import com.pelnotra.pro.service.DownloadService;
import com.pelnotra.pro.service.PlayerService;
import com.pelnotra.pro.utils.AppSession;
import com.pelnotra.pro.utils.Functions;
import com.talsalix.musicalice.R;

import java.util.ArrayList;

public class SearchSoundCloudSongslistAdapter extends ArrayAdapter<SoundCloudObj> {
    private ArrayList<SoundCloudObj> objects;
    private LayoutInflater mInflater;
    private Context mContext;
    private int layoutResourceId;
    private AppSession session;
    /**
     * Index of the row showing the playing icon; -1 never equals a list position, so no row is
     * marked at first.
     */
    private int update_index = -1;
    private DbAdapter dbapAdapter;
    private PopupMenu popup;

    public SearchSoundCloudSongslistAdapter(Context context, int resource, ArrayList<SoundCloudObj> objects) {
        super(context, resource, objects);
        layoutResourceId = resource;
        this.objects = objects;
        this.mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        session = new AppSession(context);
        dbapAdapter = new DbAdapter(context);
    }

    /**
     * Hands back the same list the adapter draws from, not a copy.
     */
    public ArrayList<SoundCloudObj> getItemList() {
        return objects;
    }

    /**
     * Holds a row's child views in its tag so binding a recycled row does no view lookups.
     */
    private static class ViewHolder {
        private TextView songs_name_textView;
        private TextView songs_artist_textView;
        private TextView media_length_textview;
        private ImageButton more_menu_option_image;
        private ImageView ic_song_imageView;
    }

    /**
     * Matches ids as case-insensitive strings and takes the first hit: rows with ids [3, 9, 12]
     * and an item with id 12 set update_index to 2 and redraw. A null item or an unknown id leaves
     * the old index in place and does not redraw.
     */
    public void UpdateIndexOfItem(SongsObj item) {
        if (item != null) {
            for (int i = 0; i < objects.size(); i++) {
                if (String.valueOf(objects.get(i).get_songid()).equalsIgnoreCase(String.valueOf(item.get_songid()))) {
                    update_index = i;
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated and tagged with a new holder; a recycled row reuses the holder
        // it carries.
        if (convertView == null) {
            convertView = mInflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.songs_name_textView = (TextView) convertView.findViewById(R.id.songs_name_textView);
            holder.songs_artist_textView = (TextView) convertView.findViewById(R.id.songs_artist_textView);
            holder.media_length_textview = (TextView) convertView.findViewById(R.id.media_length_textview);
            holder.ic_song_imageView = (ImageView) convertView.findViewById(R.id.ic_song_imageView);
            holder.more_menu_option_image = (ImageButton) convertView.findViewById(R.id.more_menu_option_image);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.songs_name_textView.setText(objects.get(position).getTitle());
        // Setting the default icon on every bind clears the playing icon a recycled row may still
        // show from an earlier position.
        holder.ic_song_imageView.setImageResource(R.drawable.ic_song_icon_default);
        holder.songs_artist_textView.setText(objects.get(position).getGenre());
        // Unboxing means a row with a null duration throws here.
        Long _milliDuration = objects.get(position).getDuration();
        holder.media_length_textview.setText(Functions.milliSecondsToTimer(_milliDuration.longValue()));
        if (update_index == position) {
            holder.ic_song_imageView.setImageResource(R.drawable.ic_song_icon_playing);
        }
        // Rebinding the listener each time keeps a recycled button tied to the row now at this
        // position.
        holder.more_menu_option_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(v, objects.get(position));
            }
        });

        return convertView;
    }

    /**
     * Showing popup menu when tapping on more menu option image
     */
    private void showPopup(View v, final SoundCloudObj song) {
        // Each tap builds a fresh popup anchored to the tapped button; the field is overwritten
        // with the newest one.
        popup = new PopupMenu(mContext, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.downloads_list, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Stays true for the four handled ids and turns false in the default branch for
                // any other id.
                boolean result = true;
                Log.i("menu", item.getItemId() + " " + R.id.action_download);
                switch (item.getItemId()) {
                    case R.id.action_download:
                        // The toast only tells the user a download is starting; the work is left
                        // to DownloadService, which gets the whole track object.
                        Toast.makeText(mContext, "We start Downloading very shortly..", Toast.LENGTH_LONG).show();
                        Intent download = new Intent(mContext, DownloadService.class);
                        download.putExtra("_id", song);
                        mContext.startService(download);
                        Log.i("menu", "download called..." + String.valueOf(song));
                        break;
                    case R.id.action_add_favorite:
                        // The size is set to 0 before the type 2 record is written and linked to
                        // the favourites playlist; the session value must parse as a long or
                        // Long.valueOf throws.
                        song.set_size(0);
                        dbapAdapter.CreateDownloadedRecord(song, 2);
                        dbapAdapter.AddPlayListMember(song.get_songid(),
                                Long.valueOf(session.Get_key(session.Player_favirate_id)), 2);
                        break;
                    case R.id.action_add_to_queue:
                        // Writes the track like a favourite but links it to the recent playlist
                        // before PlayerService is asked to queue it.
                        song.set_size(0);
                        dbapAdapter.CreateDownloadedRecord(song, 2);
                        dbapAdapter.AddPlayListMember(song.get_songid(),
                                Long.valueOf(session.Get_key(session.Player_recent_id)), 2);
                        Intent _intent = new Intent(mContext, PlayerService.class);
                        _intent.putExtra("Key", "add_to_queue");
                        _intent.putExtra("songLink", song);
                        mContext.startService(_intent);
                        break;
                    case R.id.action_add_to_playlist:
                        // The picker lists whatever DbAdapter.PlayLists returns when the item is
                        // tapped, each row shown by its toString.
                        final ArrayAdapter<PlayListObj> adapter = new ArrayAdapter<PlayListObj>(mContext,
                                android.R.layout.simple_list_item_1, dbapAdapter.PlayLists());
                        AlertDialog alert = new AlertDialog.Builder(mContext)
                                .setTitle("Add to Playlist")
                                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                                    // item is the index of the tapped playlist, so
                                    // getItem(item).get_id() names the playlist that receives the
                                    // track.
                                    public void onClick(final DialogInterface dialog, int item) {
                                        dbapAdapter.CreateDownloadedRecord(song, 2);
                                        dbapAdapter.AddPlayListMember(song.get_songid(), adapter.getItem(item).get_id(), 2);
                                        dialog.dismiss();
                                    }
                                })
                                .setNeutralButton("Create", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Dismissing first means the picker is gone before the
                                        // name prompt appears.
                                        dialog.dismiss();
                                        ShowCreateplaylist(song);
                                    }
                                }).create();
                        alert.show();
                        break;
                    default:
                        result = false;
                        break;
                }
                return result;
            }
        });

        popup.show();
    }

    /**
     * Prompts for a new playlist name; only after CreatePlayList returns the new id is the track
     * stored and added to that playlist.
     */
    private void ShowCreateplaylist(final SongsObj obj) {
        final EditText textfield = new EditText(mContext);
        textfield.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        AlertDialog alert = new AlertDialog.Builder(mContext)
                .setTitle("Create Playlist")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String _textfield_val = textfield.getText().toString().trim();
                        // A blank or spaces-only name writes nothing, and the dialog still closes
                        // because AlertDialog buttons dismiss it after the click.
                        if (_textfield_val.length() > 0) {
                            final long index = dbapAdapter.CreatePlayList(_textfield_val);
                            dbapAdapter.CreateDownloadedRecord(obj, 2);
                            dbapAdapter.AddPlayListMember(obj.get_songid(), index, 2);
                            dialog.dismiss();
                        }
                    }
                })
                .create();
        // The field gets 10 pixels of spacing on the left, right and bottom and 1 pixel on top.
        alert.setView(textfield, 10, 1, 10, 10);
        alert.show();
    }
}
