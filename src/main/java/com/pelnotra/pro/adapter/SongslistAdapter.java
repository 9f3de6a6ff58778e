/*
 * Binds a list of songs to list-view rows, each showing the title, the duration as a timer string
 * and a second line that holds the artist for LocalSongsObj items and the genre for SoundCloudObj,
 * JamendoObj and _4sharedObj items. At most one row, the one at update_index, shows a playing
 * icon; UpdateIndexOfItem picks it by song id. Each row's menu button opens a popup that can queue
 * the song, add it to favourites or another playlist, set it as the ringtone or delete it.
 * Deleting removes the song from the backing list and shifts update_index to match.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.pro.db.DbAdapter;
import com.pelnotra.pro.model.JamendoObj;
import com.pelnotra.pro.model.LocalSongsObj;
import com.pelnotra.pro.model.PlayListObj;
import com.pelnotra.pro.model.SongsObj;
import com.pelnotra.pro.model.SoundCloudObj;
import com.pelnotra.pro.model._4sharedObj;
import com.pelnotra.pro.service.PlayerService;
import com.pelnotra.pro.utils.AppSession;
import com.pelnotra.pro.utils.Functions;
import com.pelnotra.pro.utils.MediaCollection;
import com.talsalix.musicalice.R;

import java.util.List;

public class SongslistAdapter extends ArrayAdapter<SongsObj> {
    private int layoutResourceId;
    /**
     * The same list is handed to the superclass, so a removal made through this field also changes
     * what the adapter counts and shows.
     */
    private List<SongsObj> objects;
    private LayoutInflater mInflater;
    private Context mContext;
	private DbAdapter dbapAdapter;
	private AppSession session;
	
	/**
	 * Position in objects of the row marked as playing; -1 means no row is marked.
	 */
	private int update_index = -1;
	/**
	 * Compared case-insensitively with "playlist" when deleting: a match only removes playlist
	 * membership, and any other value deletes the song itself.
	 */
	private String SongPlaylist;
	
	private PopupMenu popup;
	
	private MediaCollection mCollection = new MediaCollection();

    public SongslistAdapter(Context context, int textViewResourceId,
			List<SongsObj> objects, String _SongPlaylist) {
		super(context, textViewResourceId, objects);
		this.layoutResourceId = textViewResourceId;
		this.objects = objects;
		this.mContext = context;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		session = new AppSession(context);
		dbapAdapter = new DbAdapter(context);
    	SongPlaylist = _SongPlaylist;
	}
	
	/**
	 * Compares song ids as strings, ignoring case, and marks the first match; a null argument or
	 * an id with no match leaves the mark and the view unchanged.
	 */
	public void UpdateIndexOfItem(SongsObj obj)
	{
		if(obj!=null){
			for(int i=0;i<objects.size();i++){
				if(String.valueOf(objects.get(i).get_songid()).equalsIgnoreCase(String.valueOf(obj.get_songid()))){
					update_index = i;
					notifyDataSetChanged();
					return;
				}
			}
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        // Rows are recycled, so the child views are looked up once per inflated row and cached in
        // the tag.
        if (convertView == null) {
        	convertView = mInflater.inflate(layoutResourceId, parent, false);
        	
        	holder = new ViewHolder();
            
            holder.songs_name_textView = (TextView) convertView.findViewById(R.id.songs_name_textView);
            holder.songs_artist_textView = (TextView) convertView.findViewById(R.id.songs_artist_textView);
            holder.media_length_textview = (TextView) convertView.findViewById(R.id.media_length_textview);
            holder.ic_song_imageView = (ImageView) convertView.findViewById(R.id.ic_song_imageView);
            holder.more_menu_option_image = (ImageButton)convertView.findViewById(R.id.more_menu_option_image);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        holder.songs_name_textView.setText(objects.get(position).getTitle());
        Long millisDuration = objects.get(position).getDuration();
        holder.media_length_textview.setText(Functions.milliSecondsToTimer(millisDuration));
        // The default icon is set on every bind because a recycled row may still show the playing
        // icon from an earlier position.
        holder.ic_song_imageView.setImageResource(R.drawable.ic_song_icon_default);
        
        if(objects.get(position) instanceof LocalSongsObj){
    		LocalSongsObj localSongsObj = (LocalSongsObj)objects.get(position);
    		holder.songs_artist_textView.setText(localSongsObj.getArtist());
    	}else{
    		SongsObj songsObj = objects.get(position);
    		
    		if(songsObj instanceof SoundCloudObj){
    			holder.songs_artist_textView.setText(((SoundCloudObj)songsObj).getGenre());
    		}else if(songsObj instanceof JamendoObj){
    			holder.songs_artist_textView.setText(((JamendoObj)songsObj).getGenre());
    		}else if(songsObj instanceof _4sharedObj){
    			holder.songs_artist_textView.setText(((_4sharedObj)songsObj).getGenre());
    		}
    	}
        
        if(update_index == position){
        	holder.ic_song_imageView.setImageResource(R.drawable.ic_song_icon_playing);
        }
        
        // A new listener is set on each bind so that it refers to this position and not to the one
        // the recycled row held before.
        holder.more_menu_option_image.setOnClickListener(new View.OnClickListener() {
        	 @Override
             public void onClick(View v) {
        		System.out.println("clicked at menu");
        		
        		showPopup(v,objects.get(position));
        	 }
        });
        
        
        return convertView;
	}
	
	private static class ViewHolder {
        private TextView songs_name_textView;
        private TextView songs_artist_textView;
        private TextView media_length_textview;
        private ImageView ic_song_imageView;
        private ImageButton more_menu_option_image;
    }
	
	
	//Show pop menu
	private void showPopup(View v,final SongsObj obj) {
        // A new popup is built on each open and replaces the one held in the field.
        popup = new PopupMenu(mContext, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.songs_list, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				boolean retval = false;
				
				switch (item.getItemId()) {
				case R.id.action_add_to_queue:
					// The queue is stored as the playlist whose id is kept in the session under
					// Player_recent_id; the row is saved first, then PlayerService receives the
					// song with the "add_to_queue" key.
					dbapAdapter.AddPlayListMember(obj.get_songid(), Long.parseLong(session.Get_key(session.Player_recent_id)),obj.getDownloadedFlag());
					Intent _intent = new Intent(mContext, PlayerService.class);
					_intent.putExtra("Key", "add_to_queue");
					_intent.putExtra("songLink", obj);
					mContext.startService(_intent);
					retval = true;
					break;
				case R.id.action_default_ringtone:
					retval = true;
					mCollection.makesRingtone(mContext, obj);
					break;
				case R.id.action_add_favorite:
					retval = true;
					dbapAdapter.AddPlayListMember(obj.get_songid(), Long.parseLong(session.Get_key(session.Player_favirate_id)),obj.getDownloadedFlag());
					break;
				case R.id.action_add_to_playlist:
					// The chooser lists every playlist from the database; simple_list_item_1 shows
					// each PlayListObj's toString.
					final ArrayAdapter<PlayListObj> adapter = new ArrayAdapter<PlayListObj>(mContext,android.R.layout.simple_list_item_1 , dbapAdapter.PlayLists());
					AlertDialog alert = new AlertDialog.Builder(mContext).setTitle("Add to Playlist").setAdapter(adapter,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dbapAdapter.AddPlayListMember(obj.get_songid(), adapter.getItem(which).get_id(),obj.getDownloadedFlag());
								dialog.dismiss();
							}
						}).setNeutralButton("Create",new DialogInterface.OnClickListener(){
						  @Override
						  public void onClick(DialogInterface dialog, int which) {
							  dialog.dismiss();
							  // The chooser closes before the naming dialog opens, so only one
							  // dialog is shown at a time.
							  ShowCreateplaylist(obj);
						  }
						}).create();
					
					alert.show();
					retval = true;
					break;
				case R.id.action_delete:
					if(SongPlaylist.equalsIgnoreCase("playlist")){
						dbapAdapter.DeleteSongFromPlayList(obj.get_songid());
					}else{
						if(obj instanceof LocalSongsObj){
							System.out.println("LocalSongsObj.....");
							mCollection.makesDeleteQuery(mContext, obj.get_data());
						}else{
							System.out.println(".....");
							dbapAdapter.makesDeleteFileQuery(obj);
						}
					}
					
					// The index is read before removal because the shift below depends on where
					// the row was; for example, with row 5 marked, deleting row 2 moves the mark
					// to 4, deleting row 5 clears it to -1, and deleting row 7 leaves it at 5.
					int removed = objects.indexOf(obj);
					if(objects.remove(obj)){
						// The playing mark moves with its row; a deleted playing row loses it.
						update_index = removed < update_index ? update_index - 1 : removed == update_index ? -1 : update_index;
						notifyDataSetChanged();
					}else{
						Toast.makeText(mContext, "Some error in deletion", Toast.LENGTH_SHORT).show();
					}
					retval = true;
					break;
				
				}
				// Ids not handled above return false, so the menu treats the click as not
				// consumed.
				return retval;
			}
		});
        popup.show();
    }
	
	
	private void ShowCreateplaylist(final SongsObj obj){
		 final EditText textfield = new EditText(mContext);
		
		 textfield.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		 
		 AlertDialog alert = new AlertDialog.Builder(mContext).setTitle("Create Playlist").setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        	    public void onClick(DialogInterface dialog, int whichButton) {
        	    	dialog.dismiss();
        	    }
        	}).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
        	    public void onClick(DialogInterface dialog, int whichButton) {
        	    	String name = textfield.getText().toString().trim();
        	    	// A name that is empty after trimming creates no playlist and adds nothing.
        	    	if(name.length()>0){
        	    		// The id returned for the new playlist is used straight away as the target
        	    		// of the membership row.
        	    		long index = dbapAdapter.CreatePlayList(name);
        	    		dbapAdapter.AddPlayListMember(obj.get_songid(), index,obj.getDownloadedFlag());
        	    		dialog.dismiss();
        	    	}
        	    }
        	}).create();
		 
		 // The extra values set the spacing in pixels around the field on the left, top, right and
		 // bottom.
		 alert.setView(textfield, 10, 1, 10, 10);
		 alert.show();
	}
}
