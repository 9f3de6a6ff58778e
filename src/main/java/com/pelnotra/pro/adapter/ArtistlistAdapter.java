/*
 * Shows artists as square grid cells with name and art, where a saved edit record's name and
 * picture take precedence over the media data. Each cell's options button opens a popup whose
 * actions first gather the artist's songs (downloaded records for the "<unknown>" artist,
 * otherwise a media-store query by artist id). The actions then replace the recent playlist and
 * start PlayerService, append to the queue, add the songs to a chosen or new playlist, open
 * EditActivity, or launch an image picker. Picking a picture takes two steps: the menu stores the
 * artist and starts the picker for a result, and the host must then pass the result to
 * onArtistPicResult, which saves it and refreshes the grid.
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
import com.pelnotra.pro.fragment.ListFragmentArtists;
import com.pelnotra.pro.model.ArtistObj;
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

public class ArtistlistAdapter extends ArrayAdapter<ArtistObj> {

	/**
	 * Log tag taken from the runtime class's simple name.
	 */
	private final String TAG = this.getClass().getSimpleName();
	private int layoutResourceId;
	private Functions function = new Functions();
	private List<ArtistObj> objects;
	private LayoutInflater mInflater;
	private Context mContext;
	private PopupMenu popup;
	/**
	 * Applied to both width and height of every newly inflated cell, so cells are square; read
	 * once from Functions.Size at construction.
	 */
	private int heightWidth;
	private MediaCollection mCollection = new MediaCollection();
	/**
	 * Artist whose picture is being changed; set by the manage-picture action and read back by
	 * onArtistPicResult, so that action must run before the result arrives.
	 */
	private ArtistObj lastSelectedObj = null;

	/**
	 * Source of edit records, playlists and downloaded records for both display and menu actions.
	 */
	private DbAdapter dbapAdapter;

	public ArtistlistAdapter(Context context, int textViewResourceId,
			List<ArtistObj> object) {
		super(context, textViewResourceId, object);
		layoutResourceId = textViewResourceId;
		objects = object;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		heightWidth = function.Size(context);

		session = new AppSession(context);
		dbapAdapter = new DbAdapter(context);

		// One PlayerService intent is reused by every menu action, and putExtra overwrites keys,
		// so an extra set by one action (such as songLink) stays on the intent for later starts.
		_intent = new Intent(mContext, PlayerService.class);

	}

	/**
	 * Caches a cell's views in its tag so recycled cells skip the findViewById lookups.
	 */
	static class ViewHolder {
		private TextView artists_name_textView;
		private RelativeLayout OptionsimageButton;
		private ImageView ic_song_imageView;
	}

	/**
	 * Refreshes the whole grid when an entry with the same id is present; ids are compared as
	 * strings ignoring case, so an item with id 42 matches the entry with id 42 and
	 * notifyDataSetChanged runs once, while a null or absent item changes nothing.
	 */
	public void UpdateIndexOfItem(ArtistObj item) {

		if (item != null) {

			for (int i = 0; i < objects.size(); i++) {
				String fromDB = String.valueOf(objects.get(i).get_id());

				if (fromDB.equalsIgnoreCase(String.valueOf(item.get_id()))) {
					notifyDataSetChanged();
					break;
				}
			}
		}

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {

			convertView = mInflater.inflate(layoutResourceId, parent, false);

			// Inflating with a parent and attachToRoot false gives the view layout params from
			// that parent, which are then resized in place.
			ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();

			layoutParams.width = heightWidth;
			layoutParams.height = heightWidth;

			holder = new ViewHolder();

			holder.artists_name_textView = (TextView) convertView
					.findViewById(R.id.artists_name_textView);

			holder.OptionsimageButton = (RelativeLayout) convertView
					.findViewById(R.id.OptionsimageButtonLayout);

			holder.ic_song_imageView = (ImageView) convertView
					.findViewById(R.id.ic_song_imageView);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// The artist's own name is set first and may be replaced below by an edited name.
		holder.artists_name_textView.setText(objects.get(position).getArtist());

		// Looked up on every bind, keyed by the artist id and the type "artist".
		EditObject editObject = dbapAdapter.FetchEditRecord(objects.get(position).get_id(),
				"artist");

		String _path = objects.get(position).getArtist_art();
		// Art precedence: the media store path is used when it is longer than 10 characters and no
		// edit record gives a picture; otherwise the edited picture is used, else the placeholder.
		if (_path != null && _path.length() > 10 && (editObject == null || editObject.get_pic() == null)) {
			holder.ic_song_imageView.setImageURI(Uri.parse(_path));
		} else if (editObject != null && editObject.get_pic() != null) {
			holder.ic_song_imageView.setImageURI(Uri.parse(editObject.get_pic()));
		} else {
			holder.ic_song_imageView
					.setImageResource(R.drawable.artistart_unknown_grid);
		}

		// An edited name replaces the artist name whenever the record has one.
		if (editObject != null && editObject.get_name() != null) {
			holder.artists_name_textView.setText(editObject.get_name());
		}

		// The listener is replaced on every bind so a recycled cell opens the menu for the artist
		// now at its position.
		holder.OptionsimageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopup(v, objects.get(position));
			}
		});

		return convertView;

	}

	/**
	 * Stores the picked content URI string as the artist's picture edit record, then refreshes via
	 * UpdateIndexOfItem so getView shows the new picture through the edit-record branch.
	 */
	public void onArtistPicResult(Intent data) {

		Log.e(TAG, String.valueOf(data.getDataString()));
		Log.e(TAG, String.valueOf(lastSelectedObj));

		dbapAdapter.UpdateEditPicRecord(new EditObject(lastSelectedObj.get_id(),
				"artist", data.getDataString()));

		UpdateIndexOfItem(lastSelectedObj);
	}

	private AppSession session;
	private Intent _intent;

	/**
	 * The song list is rebuilt on every menu click before the switch, so each action works on the
	 * artist's songs as they are at that moment.
	 */
	private void showPopup(View v, final ArtistObj obj) {

		System.out.println(obj);

		popup = new PopupMenu(mContext, v);
		MenuInflater inflater = popup.getMenuInflater();

		inflater.inflate(R.menu.artists_list, popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {

				boolean returnVal = false;
				final ArrayList<SongsObj> data = new ArrayList<SongsObj>();

				// The "<unknown>" artist takes the downloaded records instead of a media-store
				// query.
				if (obj.getArtist().equalsIgnoreCase("<unknown>")) {
					data.addAll(dbapAdapter.DownloadedRecord());
				} else {
					data.addAll(mCollection.makeSongQueryByArtist(mContext,
							obj.get_id()));
				}

				switch (item.getItemId()) {

				// The recent playlist id comes from the session; Long.parseLong throws
				// NumberFormatException if that stored value is missing or not numeric.
				case R.id.action_shuffle:

					dbapAdapter.ResetRecentPlaylist(
							Long.parseLong(session
									.Get_key(session.Player_recent_id)), data);

					// Shuffle differs from play only by setting this session flag before asking
					// the service to play from index 0.
					session.Set_key(session.Player_suffle_play_mode,
							String.valueOf(true));
					_intent.putExtra("Key", "playsong");
					_intent.putExtra("index", 0);

					mContext.startService(_intent);

					returnVal = true;
					break;

				// Play leaves the shuffle flag as it was, so a shuffle set earlier stays on.
				case R.id.action_play:

					dbapAdapter.ResetRecentPlaylist(
							Long.parseLong(session
									.Get_key(session.Player_recent_id)), data);

					_intent.putExtra("Key", "playsong");
					_intent.putExtra("index", 0);

					mContext.startService(_intent);

					returnVal = true;
					break;

				// Appends the songs to the recent playlist in the database and also sends them to
				// the service so a running queue can grow.
				case R.id.action_add_to_queue:

					dbapAdapter.AddPlayListMember(Long.parseLong(session
							.Get_key(session.Player_recent_id)), data);

					_intent.putExtra("Key", "add_to_queue");
					_intent.putParcelableArrayListExtra("songLink", data);

					mContext.startService(_intent);

					returnVal = true;
					break;

				// Tapping a playlist appends the songs to it; "Create" closes this dialog and
				// opens the name prompt with the same songs.
				case R.id.action_add_to_playlist:

					final ArrayAdapter<PlayListObj> adapter = new ArrayAdapter<PlayListObj>(
							mContext, android.R.layout.simple_list_item_1,
							dbapAdapter.PlayLists());

					final AlertDialog alert = new AlertDialog.Builder(mContext)
							.setTitle("Add to Playlist")
							.setAdapter(adapter,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											dbapAdapter.AddPlayListMember(
													adapter.getItem(which)
															.get_id(), data);

											dialog.dismiss();
										}

									})
							.setNeutralButton("Create",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											ShowCreateplaylist(data);
										}

									}).create();

					alert.show();

					returnVal = true;
					break;

				case R.id.action_edit:

					mContext.startActivity(new Intent(mContext,
							EditActivity.class).putExtra("data_", obj));

					returnVal = true;

					break;

				// The cast needs the adapter's context to be an Activity; any other context throws
				// ClassCastException here.
				case R.id.action_manage_picture:
					lastSelectedObj = obj;
					Intent i = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					((Activity) mContext).startActivityForResult(i,
							ListFragmentArtists.IMAGE_PICKER_SELECT);

					returnVal = true;

					break;

				default:
					break;
				}
				// True for the handled actions, false for any other item id.
				return returnVal;

			}
		});

		popup.show();

	}

	/**
	 * Asks for a playlist name; Ok with non-blank trimmed text creates the playlist and adds the
	 * songs under the id CreatePlayList returns, while blank text creates nothing.
	 */
	private void ShowCreateplaylist(final ArrayList<SongsObj> songs) {

		final EditText textfield = new EditText(mContext);

		textfield.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		final AlertDialog alert = new AlertDialog.Builder(mContext)

				.setTitle("Create Playlist")
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						final String txt = textfield.getText().toString()
								.trim();

						if (txt.length() > 0) {
							long index = dbapAdapter.CreatePlayList(txt);
							dbapAdapter.AddPlayListMember(index, songs);
							dialog.dismiss();
						}

					}
				}).create();
		// Places the text field with spacing insets around it inside the dialog.
		alert.setView(textfield, 10, 1, 10, 10);

		alert.show();
	}

}
