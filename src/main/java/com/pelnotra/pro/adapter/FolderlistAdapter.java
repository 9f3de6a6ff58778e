/*
 * Lists music folders as rows with name, path and song count, and gives each row a popup to play,
 * shuffle, queue or add that folder's songs to a playlist. A folder whose parent is -1 stands for
 * the downloaded records kept in DbAdapter; any other parent id is passed to a MediaCollection
 * query for the songs in that folder. Both the row count and the menu actions use this same
 * choice. Playback requests go to PlayerService through one reused intent, after the recent
 * playlist, whose id is stored in AppSession, has been replaced or extended in the database.
 */
package com.pelnotra.pro.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotra.pro.db.DbAdapter;
import com.pelnotra.pro.model.FolderObj;
import com.pelnotra.pro.model.PlayListObj;
import com.pelnotra.pro.model.SongsObj;
import com.pelnotra.pro.service.PlayerService;
import com.pelnotra.pro.utils.AppSession;
import com.pelnotra.pro.utils.MediaCollection;
import com.talsalix.musicalice.R;

import java.util.ArrayList;
import java.util.List;

public class FolderlistAdapter extends ArrayAdapter<FolderObj> {

	private int layoutResourceId;
	private List<FolderObj> objects;
	private LayoutInflater mInflater;
	private Context mContext;
	private PopupMenu popup;

	/**
	 * Runs the media-store queries that return songs inside a folder.
	 */
	private MediaCollection collection = new MediaCollection();

	private DbAdapter dbAdapter;

	public FolderlistAdapter(Context context, int textViewResourceId,
			List<FolderObj> objects) {
		super(context, textViewResourceId, objects);
		layoutResourceId = textViewResourceId;
		this.objects = objects;

		this.mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dbAdapter = new DbAdapter(context);

		session = new AppSession(context);
		_intent = new Intent(mContext, PlayerService.class);

	}

	/**
	 * Caches a row's views in its tag so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {

		private TextView folders_name_textView;
		private TextView path_textView;
		private TextView media_length_textview;
		private ImageButton more_menu_option_image;

	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		ViewHolder holder = null;

		if (view == null) {

			view = mInflater.inflate(layoutResourceId, parent, false);

			holder = new ViewHolder();
			holder.folders_name_textView = (TextView) view
					.findViewById(R.id.folder_name_textView);

			holder.path_textView = (TextView) view
					.findViewById(R.id.path_textView);

			holder.media_length_textview = (TextView) view
					.findViewById(R.id.media_length_textview);

			holder.more_menu_option_image = (ImageButton) view
					.findViewById(R.id.more_menu_option_image);

			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.folders_name_textView.setText(objects.get(position)
				.getBucket_display_name());

		holder.path_textView.setText(objects.get(position).getPath());

		// The count loads the whole song list for the folder on every bind and shows only its
		// size, for example three songs give the text "3".
		if (objects.get(position).getParent() == -1) {
			holder.media_length_textview.setText(dbAdapter.DownloadedRecord()
					.size() + "");
		} else {
			holder.media_length_textview.setText(collection
					.makeSonginsideFolderQuery(mContext,
							objects.get(position).getParent()).size() + "");
		}

		// Rebound on every bind so a recycled row opens the menu for the folder now at its
		// position.
		holder.more_menu_option_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopup(v, objects.get(position));
			}
		});

		return view;

	}

	private void showPopup(View v, final FolderObj obj) {

		popup = new PopupMenu(mContext, v);
		MenuInflater inflater = popup.getMenuInflater();

		inflater.inflate(R.menu.folders_list, popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {

				// Starts true; only the default branch sets it false, so every listed action
				// reports the click as handled.
				boolean returnVal = true;

				final ArrayList<SongsObj> data = new ArrayList<SongsObj>();

				// Parent -1 selects the downloaded records, as in the count shown in getView.
				if (obj.getParent() != -1) {
					data.addAll(collection.makeSonginsideFolderQuery(mContext,
							obj.getParent()));
				} else {
					data.addAll(dbAdapter.DownloadedRecord());
				}

				switch (item.getItemId()) {
				// Replaces the recent playlist with the folder's songs and asks the service to
				// play from index 0; Long.parseLong throws if the stored playlist id is missing or
				// not numeric.
				case R.id.action_play:

					dbAdapter.ResetRecentPlaylist(
							Long.parseLong(session
									.Get_key(session.Player_recent_id)), data);

					_intent.putExtra("Key", "playsong");
					_intent.putExtra("index", 0);

					mContext.startService(_intent);

					break;

				// Same as play but also sets the session shuffle flag first; play never clears
				// that flag.
				case R.id.action_shuffle:

					dbAdapter.ResetRecentPlaylist(
							Long.parseLong(session
									.Get_key(session.Player_recent_id)), data);

					session.Set_key(session.Player_suffle_play_mode,
							String.valueOf(true));
					_intent.putExtra("Key", "playsong");
					_intent.putExtra("index", 0);

					mContext.startService(_intent);

					break;

				// Appends to the recent playlist in the database, then sends the songs to the
				// service to extend its queue.
				case R.id.action_add_to_queue:

					dbAdapter.AddPlayListMember(Long.parseLong(session
							.Get_key(session.Player_recent_id)), data);

					_intent.putExtra("Key", "add_to_queue");
					// Passing an ArrayList to putExtra selects the Serializable overload, whereas
					// ArtistlistAdapter sends the same data with putParcelableArrayListExtra.
					_intent.putExtra("songLink", data);

					mContext.startService(_intent);

					break;

				// Tapping a playlist appends the songs; "Create" closes this dialog and opens the
				// name prompt with the same songs.
				case R.id.action_add_to_playlist:

					final ArrayAdapter<PlayListObj> adapter = new ArrayAdapter<PlayListObj>(
							mContext, android.R.layout.simple_list_item_1,
							dbAdapter.PlayLists());

					final AlertDialog alert = new AlertDialog.Builder(mContext)
							.setTitle("Add to Playlist")
							.setAdapter(adapter,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											dbAdapter.AddPlayListMember(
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

					break;

				default:
					returnVal = false;
					break;
				}
				return returnVal;

			}
		});

		popup.show();

	}

	private AppSession session;
	private Intent _intent;

	/**
	 * Asks for a playlist name; Ok with non-blank trimmed text creates the playlist and adds the
	 * songs under the returned id, while blank text creates nothing.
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
							long index = dbAdapter.CreatePlayList(txt);
							dbAdapter.AddPlayListMember(index, songs);
							dialog.dismiss();
						}

					}
				}).create();
		// Places the text field with spacing insets around it inside the dialog.
		alert.setView(textfield, 10, 1, 10, 10);

		alert.show();
	}

}
