/*
 * Backs a list of Jamendo search results: each row shows a track's title, genre and formatted
 * duration, and one row can carry a playing icon. UpdateIndexOfItem picks that row by song id and
 * redraws the list, and getView reads the chosen index while binding. Each row's overflow button
 * opens a popup whose actions either start DownloadService or PlayerService, or write the track
 * and a playlist link through DbAdapter, with some playlist ids read from AppSession. Choosing
 * "Create" in the playlist picker passes the track to ShowCreateplaylist, which makes the playlist
 * first and then adds the track to it.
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

import com.pelnotra.pro.db.DbAdapter;
import com.pelnotra.pro.model.JamendoObj;
import com.pelnotra.pro.model.PlayListObj;
import com.pelnotra.pro.model.SongsObj;
import com.pelnotra.pro.service.DownloadService;
import com.pelnotra.pro.service.PlayerService;
import com.pelnotra.pro.utils.AppSession;
import com.pelnotra.pro.utils.Functions;
import com.talsalix.musicalice.R;

import java.util.ArrayList;
import java.util.List;

public class SearchJamendoSongslistAdapter extends ArrayAdapter<JamendoObj> {
    private ArrayList<JamendoObj> objects;
    private LayoutInflater mInflater;
    private Context mContext;
    private int layoutResourceId;
    private AppSession session;
    /**
     * Position of the row drawn with the playing icon; -1 matches no position, so no row is marked
     * until UpdateIndexOfItem finds a match.
     */
    private int update_index = -1;
    private  DbAdapter dbapAdapter;
    private PopupMenu popup;

    public SearchJamendoSongslistAdapter(Context context, int resource, ArrayList<JamendoObj> objects) {
        super(context, resource, objects);
        layoutResourceId = resource;
        this.objects = objects;
        this.mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        session = new AppSession(context);
        dbapAdapter = new DbAdapter(context);
    }

    /**
     * Returns the adapter's own list reference, so changes made through it alter the rows shown on
     * the next refresh.
     */
    public List<JamendoObj> getItemList() {
        return objects;
    }

    /**
     * Caches a row's child views in the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    private static class ViewHolder {
        private TextView songs_name_textView;
        private TextView songs_artist_textView;
        private TextView media_length_textview;
        private ImageButton more_menu_option_image;
        private ImageView ic_song_imageView;
    }

    /**
     * Compares ids as strings, ignoring case, and stops at the first match: for row ids [7, 42]
     * and an item with id 42, update_index becomes 1 and the list redraws. A null item, or an id
     * not in the list, keeps the previous index and skips the refresh.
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
        // Only a fresh row is inflated and given a holder; a recycled row already carries one in
        // its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.songs_name_textView = (TextView) convertView.findViewById(R.id.songs_name_textView);
            holder.songs_artist_textView = (TextView) convertView.findViewById(R.id.songs_artist_textView);
            holder.media_length_textview = (TextView) convertView.findViewById(R.id.media_length_textview);
            holder.more_menu_option_image = (ImageButton) convertView.findViewById(R.id.more_menu_option_image);
            holder.ic_song_imageView = (ImageView) convertView.findViewById(R.id.ic_song_imageView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.songs_name_textView.setText(objects.get(position).getTitle());
        holder.songs_artist_textView.setText(objects.get(position).getGenre());
        // The duration is unboxed, so getDuration must not return null for any row.
        Long _milliDuration = objects.get(position).getDuration();
        holder.media_length_textview.setText(Functions.milliSecondsToTimer(_milliDuration.longValue()));
        // Resetting to the default icon before the check stops a recycled row that once held the
        // playing track from showing the playing icon at another position.
        holder.ic_song_imageView.setImageResource(R.drawable.ic_song_icon_default);
        holder.ic_song_imageView.setImageResource(R.drawable.ic_song_icon_default);
        if (update_index == position) {
            holder.ic_song_imageView.setImageResource(R.drawable.ic_song_icon_playing);
        }
        // The listener is replaced on every bind so that a recycled button opens the menu for the
        // row now at this position, not the one it was first built for.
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
    private void showPopup(View v, final JamendoObj song) {
        // A new popup is built on every tap, anchored to the tapped button; the field keeps only
        // the latest one.
        popup = new PopupMenu(mContext, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.downloads_list, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                boolean result = true;
                Log.i("menu", item.getItemId() + " " + R.id.action_download);
                // Returns true for the four handled menu ids and false for any other, so other
                // items are reported as unhandled.
                switch (item.getItemId()) {
                    case R.id.action_download:
                        // The popup only starts DownloadService with the whole track object
                        // attached and does no download work itself.
                        Intent download = new Intent(mContext, DownloadService.class);
                        download.putExtra("_id", song);
                        mContext.startService(download);
                        Log.i("menu", "download called..." + String.valueOf(song));
                        break;
                    case R.id.action_add_favorite:
                        // The size is zeroed before the record is written with type 2 and then
                        // linked to the favourites playlist; the session value must parse as a
                        // long, or Long.valueOf throws.
                        song.set_size(0);
                        dbapAdapter.CreateDownloadedRecord(song, 2);
                        dbapAdapter.AddPlayListMember(song.get_songid(),
                                Long.valueOf(session.Get_key(session.Player_favirate_id)), 2);
                        break;
                    case R.id.action_add_to_queue:
                        // Queueing stores the track the same way as a favourite but links it to
                        // the recent playlist, then asks PlayerService to queue it.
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
                        // Lists the playlists DbAdapter returns at the moment of the tap; each row
                        // shows its object's toString.
                        final ArrayAdapter<PlayListObj> adapter = new ArrayAdapter<PlayListObj>(mContext,
                                android.R.layout.simple_list_item_1, dbapAdapter.PlayLists());
                        AlertDialog alert = new AlertDialog.Builder(mContext)
                                .setTitle("Add to Playlist")
                                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                                    // item is the tapped row's index in the playlist adapter, so
                                    // getItem(item) gives the chosen playlist whose id receives
                                    // the track.
                                    public void onClick(final DialogInterface dialog, int item) {
                                        dbapAdapter.CreateDownloadedRecord(song, 2);
                                        dbapAdapter.AddPlayListMember(song.get_songid(), adapter.getItem(item).get_id(), 2);
                                        dialog.dismiss();
                                    }
                                })
                                .setNeutralButton("Create", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // The picker closes before the name prompt opens, so only
                                        // one dialog is shown at a time.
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
     * Asks for a playlist name in a single text field; the track is stored and linked only after
     * CreatePlayList returns the new playlist's id.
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
                        // Trimming means a name of only spaces counts as empty; then nothing is
                        // written, though the button still closes the dialog as AlertDialog
                        // buttons do.
                        if (_textfield_val.length() > 0) {
                            final long index = dbapAdapter.CreatePlayList(_textfield_val);
                            dbapAdapter.CreateDownloadedRecord(obj, 2);
                            dbapAdapter.AddPlayListMember(obj.get_songid(), index, 2);
                            dialog.dismiss();
                        }
                    }
                })
                .create();
        // Places the field with 10 pixels of spacing left, right and below and 1 pixel above.
        alert.setView(textfield, 10, 1, 10, 10);
        alert.show();
    }
}
