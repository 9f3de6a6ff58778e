/*
 * Supplies album tiles for a list or grid view, with the name and picture taken from each AlbumObj
 * unless DbAdapter holds an "album" edit record for that id. Each tile's options button opens a
 * popup menu whose actions first gather the album's songs. Id -1 takes the downloaded records and
 * any other id runs a MediaCollection query. The play, shuffle and queue actions write to the
 * recent playlist and start PlayerService. Other actions open EditActivity, add to a playlist, or
 * pick a picture. After a picture is picked, the host activity must pass the result to
 * onAlbumPicResult, which relies on the album saved in lastSelectedObj.
 */
package com.pelnotra.pro.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.pro.EditActivity;
import com.pelnotra.pro.db.DbAdapter;
import com.pelnotra.pro.fragment.ListFragmentAlbums;
import com.pelnotra.pro.model.AlbumObj;
import com.pelnotra.pro.model.EditObject;
import com.pelnotra.pro.model.PlayListObj;
import com.pelnotra.pro.model.SongsObj;
import com.pelnotra.pro.service.PlayerService;
import com.pelnotra.pro.utils.AppSession;
import com.pelnotra.pro.utils.Functions;
import com.pelnotra.pro.utils.MediaCollection;
import com.talsalix.musicalice.R;

import java.util.ArrayList;
import java.util.List;

public class AlbumlistAdapter extends ArrayAdapter<AlbumObj> {
    private final String TAG = getClass().getSimpleName();

    private Functions function = new Functions();
    private MediaCollection mCollection = new MediaCollection();
    private Context mContext;
    private int layoutResourceId;

    private List<AlbumObj> objects;
    private LayoutInflater mInflater;
    /**
     * Side length from function.Size, applied to both width and height of each newly inflated tile
     * so the tiles are square.
     */
    private int heightWidth;
    private AppSession session;
    private DbAdapter dbapAdapter;
    /**
     * One Intent is reused for every service start, so extras build up across clicks: a "songLink"
     * list put by add-to-queue is still attached on later "playsong" starts.
     */
    private Intent _intent;
    private PopupMenu popup;
    /**
     * Album whose picture is being picked. The picture action sets it and onAlbumPicResult reads
     * it, and it stays null until then.
     */
    private AlbumObj lastSelectedObj = null;

    public AlbumlistAdapter(Context context, int layoutResourceId, List<AlbumObj> objects) {
        super(context, layoutResourceId, objects);
        this.layoutResourceId = layoutResourceId;
        this.objects = objects;
        this.mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        heightWidth = function.Size(context);
        session = new AppSession(context);
        dbapAdapter = new DbAdapter(context);
        _intent = new Intent(context, PlayerService.class);
    }



    /**
     * Uses the ViewHolder pattern. Sizing and view lookup happen only when a view is first
     * inflated, because a recycled view keeps its params and its tagged holder.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        if (convertView == null) {

            convertView = mInflater.inflate(layoutResourceId, parent, false);
            // Inflating with the parent and attachToRoot false gives the view layout params
            // generated by that parent, so this is not null here.
            ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
            layoutParams.width = heightWidth;
            layoutParams.height = heightWidth;
            holder = new ViewHolder();

            holder.ic_song_imageView = (ImageView) convertView
                    .findViewById(R.id.ic_song_imageView);

            holder.albums_name_textView = (TextView) convertView
                    .findViewById(R.id._name_textView);
            holder.OptionsimageButton = (RelativeLayout) convertView
                    .findViewById(R.id.OptionsimageButtonLayout);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        holder.albums_name_textView.setText(objects.get(position).getAlbum());

        // Runs a database lookup on every bind. Its picture and name fields override the album's
        // own values below.
        EditObject editObject = dbapAdapter.FetchEditRecord(objects.get(position).get_id(), "album");
        String _path = objects.get(position).getAlbum_art();
        // Album art is used unless an edit record gives a picture. A path of 10 characters or
        // fewer counts as no art.
        if ((_path != null && _path.length() > 10) && (editObject == null || editObject.get_pic() == null)) {
            holder.ic_song_imageView.setImageURI(Uri.parse(_path));
        } else if ((editObject != null) && (editObject.get_pic() != null)) {
            holder.ic_song_imageView.setImageURI(Uri.parse(editObject.get_pic()));
        } else {
            holder.ic_song_imageView.setImageResource(R.drawable.art_unknown_grid);
        }

        // A null edit name keeps the album name set above. Because the name is set again on every
        // bind, a recycled view never keeps an earlier override.
        if (editObject != null) {
            if (editObject.get_name() != null)
                holder.albums_name_textView.setText(editObject.get_name());
        }
        // The listener is replaced on every bind and captures the final position, so a click
        // always refers to the item now shown.
        holder.OptionsimageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("album art " + objects.get(position).getAlbum_art());
                showPopup(v, objects.get(position));
            }
        });



        return convertView;
    }

    /**
     * Precondition: the picture action has set lastSelectedObj. The picked content URI string is
     * saved as that album's edited picture, and then the list is refreshed.
     */
    public void onAlbumPicResult(Intent data) {
        Log.e(TAG, String.valueOf(data.getDataString()));
        Log.e(TAG, String.valueOf(lastSelectedObj));
        dbapAdapter.UpdateEditPicRecord(new EditObject(lastSelectedObj.get_id(), "album", data.getDataString()));
        UpdateIndexOfItem(lastSelectedObj);
    }

    /**
     * Ids are compared as strings, so an id of 42 matches "42". One match triggers a single
     * refresh of the whole list. A null item or no match leaves the list unchanged.
     */
    public void UpdateIndexOfItem(AlbumObj item) {
        if (item != null) {
            for (int i = 0; i < objects.size(); i++) {
                if ((String.valueOf(objects.get(i).get_id()).equalsIgnoreCase(String.valueOf(item.get_id())))) {
                    notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    private static class ViewHolder {
        private ImageView ic_song_imageView;
        private TextView albums_name_textView;
        private RelativeLayout OptionsimageButton;

    }

    private void showPopup(View v, final AlbumObj albumObj) {
        popup = new PopupMenu(mContext, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.artists_list, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                final ArrayList<SongsObj> data = new ArrayList<SongsObj>();
                // The song list is built before the switch, so it is built for every menu click,
                // including ones that fall to the default case.
                if (albumObj.get_id() == -1) {
                    data.addAll(dbapAdapter.DownloadedRecord());
                } else {
                    data.addAll(mCollection.makeSongQueryByAlbum(mContext, albumObj.get_id()));
                }
                switch (item.getItemId()) {
                    case (R.id.action_shuffle): {

                        // Long.parseLong needs Player_recent_id, which SplashActivity sets on
                        // first run. The recent playlist is replaced by this album's songs and
                        // play starts at index 0 with shuffle on.
                        dbapAdapter.ResetRecentPlaylist(Long.parseLong(session.Get_key(session.Player_recent_id)), data);
                        session.Set_key(session.Player_suffle_play_mode, String.valueOf(true));
                        _intent.putExtra("Key", "playsong");
                        _intent.putExtra("index", 0);
                        mContext.startService(_intent);
                        return true;
                    }
                    case (R.id.action_play): {
                        // Same as shuffle but the shuffle key is left untouched, so a shuffle mode
                        // set earlier stays in effect.
                        dbapAdapter.ResetRecentPlaylist(Long.parseLong(session.Get_key(session.Player_recent_id)), data);
                        _intent.putExtra("Key", "playsong");
                        _intent.putExtra("index", 0);
                        mContext.startService(_intent);
                        return true;
                    }
                    case (R.id.action_edit): {
                        mContext.startActivity(new Intent(mContext, EditActivity.class).putExtra("data_", albumObj));
                        return true;
                    }
                    case (R.id.action_add_to_queue): {
                        // Appends to the recent playlist and also hands the songs to the service
                        // as a parcelable list.
                        dbapAdapter.AddPlayListMember(Long.parseLong(session.Get_key(session.Player_recent_id)), data);
                        _intent.putExtra("Key", "add_to_queue");
                        _intent.putParcelableArrayListExtra("songLink", data);
                        mContext.startService(_intent);
                        return true;
                    }
                    case (R.id.action_manage_picture): {
                        lastSelectedObj = albumObj;
                        // The cast requires the adapter's context to be an Activity. The result
                        // returns to that activity with request code
                        // ListFragmentAlbums.IMAGE_PICKER_SELECT.
                        Intent i = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        ((Activity) mContext).startActivityForResult(i, ListFragmentAlbums.IMAGE_PICKER_SELECT);
                        return true;
                    }
                    case (R.id.action_add_to_playlist): {
                        // Lists the stored playlists. Tapping one adds every gathered song to it,
                        // and "Create" passes the same song list on to ShowCreateplaylist.
                        final ArrayAdapter<PlayListObj> adapter = new ArrayAdapter<PlayListObj>(mContext, android.R.layout.simple_list_item_1, dbapAdapter.PlayLists());
                        AlertDialog alert = new AlertDialog.Builder(mContext).setTitle("Add to Playlist").
                                setAdapter(adapter,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                dbapAdapter.AddPlayListMember(adapter.getItem(which).get_id(), data);
                                                dialog.dismiss();

                                            }
                                        })
                                .setNeutralButton("Create", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        dialog.dismiss();
                                        ShowCreateplaylist(data);
                                    }
                                }).create();
                        alert.show();
                        return true;
                    }
                    default:
                        return false;
                }
            }
        });


        popup.show();
    }

    /**
     * Asks for a new playlist name, creates the playlist and adds the given songs. A name that is
     * blank after trimming, such as "   ", creates nothing.
     */
    private void ShowCreateplaylist(final ArrayList<SongsObj> data) {
        final EditText textfield = new EditText(mContext);
        textfield.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        AlertDialog alert = new AlertDialog.Builder(mContext).setTitle("Create Playlist").
                setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {

                                dialog.dismiss();

                            }
                        })
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        String name = textfield.getText().toString().trim();
                        if (name.length() > 0) {
                            long playlistId = dbapAdapter.CreatePlayList(name);
                            dbapAdapter.AddPlayListMember(playlistId, data);
                            dialog.dismiss();

                        }
                    }
                })
                .create();
        // Places the text field in the dialog with 10 spacing on the left, right and bottom and 1
        // on top.
        alert.setView(textfield, 10, 1, 10, 10);

        alert.show();

    }
}
