/*
 * Binds a list of SongsObj rows to views and gives each row a popup menu that acts on its song.
 * getView fills the title and formatted duration, and marks one row, update_index, with a playing
 * icon; UpdateIndexOfItem sets that mark by song id. The menu actions write through DbAdapter
 * (queue and playlist membership, delete, rename). Some also start PlayerService through one
 * shared Intent, and delete and rename change the in-memory list or item before a refresh. The
 * queue is the playlist whose id is stored under session.Player_recent_id.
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
import com.pelnotra.pro.service.PlayerService;
import com.pelnotra.pro.utils.AppSession;
import com.pelnotra.pro.utils.Functions;
import com.pelnotra.pro.utils.MediaCollection;
import com.talsalix.musicalice.R;

import java.util.List;

public class LibraryAdapter extends ArrayAdapter<SongsObj>{
	
	private int layoutResourceId;
	private List<SongsObj> objects;
	/**
	 * One Intent for PlayerService, reused by every add-to-queue tap; each putExtra replaces the
	 * earlier value under "Key" and "songLink".
	 */
	private Intent _intent;
	private Context mContext;
	private LayoutInflater mInflater;
	private PopupMenu popup;
	private AppSession session;
	/**
	 * Position of the row shown as playing; -1 means none. It is a list position, so it has to
	 * shift when rows before it are removed.
	 */
	private int update_index = -1;
	private final String TAG = this.getClass().getSimpleName();
	private  DbAdapter dbapAdapter ;
 	public LibraryAdapter(Context context, int resource, List<SongsObj> objects) {
		super(context, resource, objects);
		this.layoutResourceId = resource;
		this.objects =objects;
		this.mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.session = new AppSession(context);
		this.dbapAdapter = new DbAdapter(context);
		this._intent = new Intent(mContext,PlayerService.class);
	}
	
	/**
	 * Marks the first row whose song id equals item's, compared as text ignoring case, then
	 * redraws. A null item or no match keeps the old mark and skips the redraw.
	 */
	public void UpdateIndexOfItem(SongsObj item){
		if(item==null)return;
		for(int p=0;p<objects.size();p++)
		{
			if(String.valueOf(objects.get(p).get_songid()).equalsIgnoreCase(String.valueOf(item.get_songid())))
			{
				update_index= p;
				notifyDataSetChanged();
				break;
			}
		}	
		
	}
	
	
	
	private static class ViewHolder {
		private ImageButton more_menu_option_image;
		private TextView songs_name_textView;
		private TextView media_length_textview;
		private ImageView ic_song_imageView;
	}
	
	@Override
	public View getView(final int position, View row, ViewGroup parent) {
		
		ViewHolder holder = null;
		// A new row is inflated without attaching it to parent, and its child views are cached in
		// the tag, so a recycled row skips the findViewById lookups.
		if (row == null) {
			row = mInflater.inflate(layoutResourceId, parent, false);
			holder = new ViewHolder();
			
			holder.songs_name_textView = (TextView) row.findViewById(R.id.songs_name_textView);
			holder.media_length_textview = (TextView) row .findViewById(R.id.media_length_textview);
			holder.ic_song_imageView = (ImageView) row.findViewById(R.id.ic_song_imageView);
			holder.more_menu_option_image = (ImageButton) row.findViewById(R.id.more_menu_option_image);
			
			
			
			row.setTag(holder);
			
		} else {
			holder = (ViewHolder) row.getTag();
		}
		
		
		holder.songs_name_textView.setText(objects.get(position).getTitle());
		Long millis = objects.get(position).getDuration();
		holder.media_length_textview.setText(Functions.milliSecondsToTimer(millis));
		
		
		// The default icon is set on every bind first, because a recycled row may still show the
		// playing icon from another position.
		holder.ic_song_imageView.setImageResource(R.drawable.ic_song_icon_default);
		if(update_index==position)
		{
			holder.ic_song_imageView.setImageResource(R.drawable.ic_song_icon_playing);
		}
		
		// The listener is replaced on each bind so the captured position matches the item now
		// shown in this row.
		holder.more_menu_option_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPopup(v,objects.get(position));
			}
		});
		return row;
	}
	
	/**
	 * Builds a new popup from R.menu.library_list for the tapped button; handled actions return
	 * true and any other id returns false.
	 */
	private void showPopup(View v,final SongsObj songsObj) {
		this.popup = new PopupMenu(this.mContext,v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.library_list, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.action_add_to_queue:
					// The song joins the playlist whose id is stored under Player_recent_id, and
					// then the same object is sent to PlayerService. Long.parseLong throws
					// NumberFormatException if the stored value is not a whole number.
					dbapAdapter.AddPlayListMember(songsObj.get_songid(), Long.parseLong(session.Get_key(session.Player_recent_id)),1);
					_intent.putExtra("Key", "add_to_queue");
					_intent.putExtra("songLink", songsObj);
					mContext.startService(_intent);
					return true;
				case R.id.action_add_to_playlist:
					// The chooser is filled from DbAdapter.PlayLists() at tap time, and the picked
					// entry's id is the target playlist.
					final ArrayAdapter<PlayListObj> adapter  = new ArrayAdapter<PlayListObj>(mContext, android.R.layout.simple_list_item_1,dbapAdapter.PlayLists());
	      			AlertDialog alert = new AlertDialog.Builder(mContext).setTitle("Add to Playlist").setAdapter(adapter, new DialogInterface.OnClickListener() {
	      			  @Override
                    public void onClick(DialogInterface dialog, int which) {
	      			dbapAdapter.AddPlayListMember(songsObj.get_songid(), adapter.getItem(which).get_id(),1);
	      			dialog.dismiss();
                    }
		      		}).setNeutralButton("Create", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The chooser closes before the name dialog for a new playlist opens.
							dialog.dismiss();
							ShowCreateplaylist(songsObj);
							
						}
					}).create();
	      			alert.show();
				
					return true;
				case R.id.action_default_ringtone:
					MediaCollection mCollection = new MediaCollection();
					mCollection.makesRingtone(mContext,songsObj);
					
					return true;
				case R.id.action_rename:
					ShowRenameSong(songsObj);
					return true;
				case R.id.action_delete:
					// The database delete runs before the list is checked, so a song absent from
					// the list is still deleted there and only the toast shows. indexOf is read
					// before remove. Example: with the mark at 5, deleting row 2 moves it to 4,
					// deleting row 5 clears it to -1, and deleting row 7 leaves it at 5.
					dbapAdapter.makesDeleteFileQuery(songsObj);
					int removed = objects.indexOf(songsObj);
					if (objects.remove(songsObj)) {
						// The playing mark moves with its row; a deleted playing row loses it.
						update_index = removed < update_index ? update_index - 1 : removed == update_index ? -1 : update_index;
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
	
	/**
	 * Asks for a name, and on Ok with non-blank trimmed text creates the playlist and adds the
	 * song by the id CreatePlayList returns. Blank input creates nothing.
	 */
	private void ShowCreateplaylist(final SongsObj obj)
    {	final EditText textfield = new EditText(mContext);
    	textfield.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
  		AlertDialog alert = new AlertDialog.Builder(mContext).setTitle("Create Playlist")
  				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
  			
  			@Override
  			public void onClick(DialogInterface dialog, int which) {
  				dialog.dismiss();
  			}
  		}).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
  			
  			@Override
  			public void onClick(DialogInterface dialog, int which) {
  				String txt = textfield.getText().toString().trim();
  				if(txt.length()>0)
  				{
  					long index = dbapAdapter.CreatePlayList(txt);
  					dbapAdapter.AddPlayListMember(obj.get_songid(), index,1);
  					dialog.dismiss();
  				}
  				
  			}
  		}).create();
  		// Places the field inside the dialog with pixel spacing of 10 left, 1 top, 10 right and 10
  		// bottom.
  		alert.setView(textfield, 10, 1, 10, 10);
  		alert.show();
  		
    	
  				
    }
	
	/**
	 * Renames only when the trimmed text is not blank; the trimmed text is what is stored and
	 * shown.
	 */
	private void ShowRenameSong(final SongsObj obj)
    {	final EditText textfield = new EditText(mContext);
    	textfield.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
  		AlertDialog alert = new AlertDialog.Builder(mContext).setTitle("Rename")
  				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
  			
  			@Override
  			public void onClick(DialogInterface dialog, int which) {
  				dialog.dismiss();
  			}
  		}).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
  			
  			@Override
  			public void onClick(DialogInterface dialog, int which) {
  				String txt = textfield.getText().toString().trim();
  				if(txt.length()>0)
  				{
  					// The database call's return value is written to the log at error level.
  					Log.e(TAG, ""+dbapAdapter.UpdateDownloadedRecord(obj.get_songid(), txt));
  					// The shown object takes the new title too, so the row changes at once.
  					obj.setTitle(txt);
  					notifyDataSetChanged();
  					dialog.dismiss();
  				}
  				
  			}
  		}).create();
  		alert.setView(textfield, 10, 1, 10, 10);
  		alert.show();
  		
    	
  				
    }
	

}
