/*
 * Shows playlists by name, each with a popup menu. Play loads the playlist's songs, replaces the
 * list under session.Player_recent_id with them and tells PlayerService to start at index 0. Add
 * to queue appends them to that same list and sends them to the service. Rename and delete change
 * the database, then the in-memory item or list, and then refresh. Play and queue send through one
 * shared Intent.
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
import android.widget.Toast;

import com.pelnotra.pro.db.DbAdapter;
import com.pelnotra.pro.model.PlayListObj;
import com.pelnotra.pro.model.SongsObj;
import com.pelnotra.pro.service.PlayerService;
import com.pelnotra.pro.utils.AppSession;
import com.talsalix.musicalice.R;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAdapter extends ArrayAdapter<PlayListObj>{
	
	private int layoutResourceId;
	private List<PlayListObj> objects;
	private Context mContext;
	private LayoutInflater mInflater;
	private PopupMenu popup;
	private DbAdapter dbapAdapter ;
	private AppSession session;
	/**
	 * Shared by play and add-to-queue: each putExtra replaces its own key, and a key set by one
	 * action, such as "index", stays on the Intent for later sends.
	 */
	private Intent _intent;
	public PlaylistAdapter(Context context, int resource, List<PlayListObj> objects) {
		super(context, resource, objects);
		this.layoutResourceId = resource;
		this.objects =objects;
		this.mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.dbapAdapter = new DbAdapter(context);
		this.session = new AppSession(context);
		this._intent = new Intent(mContext,PlayerService.class);
	}
	
	
	
	private static class ViewHolder {
		private TextView playlists_name_textView;
		private ImageButton more_menu_option_image;
	}
	
	@Override
	public View getView(final int position, View row, ViewGroup parent) {
		
		ViewHolder holder = null;
		// A new row caches its child views in the tag; a recycled row reads them back instead of
		// searching again.
		if (row == null) {
			row = mInflater.inflate(layoutResourceId, parent, false);
			holder = new ViewHolder();
			holder.playlists_name_textView = (TextView) row.findViewById(R.id.playlists_name_textView);
			holder.more_menu_option_image = (ImageButton) row .findViewById(R.id.more_menu_option_image);
			row.setTag(holder);
			
		} else {
			holder = (ViewHolder) row.getTag();
		}
		
		
		holder.playlists_name_textView.setText(objects.get(position).get_value());
		// Replaced on each bind so the captured position and item match what this row now shows.
		holder.more_menu_option_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 showPopup(v,objects.get(position),position);
			}
		});
		
		return row;
	}
	
	
	/**
	 * position is handed only to RenamePlaylist; the other actions work on playListObj.
	 */
	private void showPopup(View v,final PlayListObj playListObj,final int position) {
		this.popup = new PopupMenu(this.mContext,v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.playlists_list, popup.getMenu());
       
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.action_play:
					// Members are read by playlist id, and the recent list is rewritten with them
					// before the service is started at index 0.
					ArrayList<SongsObj> songs = dbapAdapter.GetPlayListMember(playListObj.get_id());
					dbapAdapter.ResetRecentPlaylist(Long.parseLong(session.Get_key(session.Player_recent_id)),songs);
					_intent.putExtra("Key", "playsong");
					_intent.putExtra("index", 0);
					mContext.startService(_intent);
					return true;
					
				case R.id.action_add_to_queue:
					// The members are appended to the "Played Recent" queue and sent to the player
					// service, as the other lists' add to queue does.
					ArrayList<SongsObj> members = dbapAdapter.GetPlayListMember(playListObj.get_id());
					dbapAdapter.AddPlayListMember(Long.parseLong(session.Get_key(session.Player_recent_id)), members);
					_intent.putExtra("Key", "add_to_queue");
					// The whole member list goes under "songLink" as a parcelable list, where the
					// song lists put a single song under that key.
					_intent.putParcelableArrayListExtra("songLink", members);
					mContext.startService(_intent);
					return true;
					
				case R.id.action_rename:
					RenamePlaylist(playListObj,position);
					return true;
				case R.id.action_delete:
					// The database delete runs first; the toast appears only if the playlist was
					// not in this adapter's list.
					dbapAdapter.DeletePlayList(playListObj.get_id());
					if (objects.remove(playListObj)) {
						notifyDataSetChanged();
					} else {
						Toast.makeText(mContext, "Some error in deletion", Toast.LENGTH_SHORT).show();
					}
					return true;
				default:
					break;
				}
				return false;
			}
		});
        popup.show();
	}
	
	private void RenamePlaylist(final PlayListObj playListObj, final int _index)
    {	final EditText textfield = new EditText(mContext);
    	textfield.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
  		// The field starts with the current name so it can be edited in place.
  		textfield.setText(playListObj.get_value());
  		AlertDialog alert = new AlertDialog.Builder(mContext).setTitle("Rename Playlist")
  				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
  			
  			@Override
  			public void onClick(DialogInterface dialog, int which) {
  				dialog.dismiss();
  			}
  		}).setPositiveButton("Update", new DialogInterface.OnClickListener() {
  			
  			@Override
  			public void onClick(DialogInterface dialog, int which) {
  				String txt = textfield.getText().toString().trim();
  				// Only an all-blank name is refused; the name saved and shown is the text as
  				// typed, surrounding spaces included.
  				if(txt.length()>0)
  				{
  				// The id is passed as text, and the same object then takes the new name so the row
  				// shows it after the refresh.
  				dbapAdapter.RenamePlayList(String.valueOf(playListObj.get_id()), textfield.getText().toString());
				playListObj.set_value(textfield.getText().toString());
				notifyDataSetChanged();
  				dialog.dismiss();
  				}
  				
  			}
  		}).create();
  		alert.setView(textfield, 10, 1, 10, 10);
  		alert.show();
  		
    	
  				
    }	

}
