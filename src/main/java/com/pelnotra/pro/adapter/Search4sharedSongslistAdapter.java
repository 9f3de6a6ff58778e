/*
 * Lists search results (_4sharedObj, which the code passes where a SongsObj is expected), showing
 * a title, a date text and a playing mark, with a popup menu on each row. Each action that keeps a
 * result first writes it with CreateDownloadedRecord(song, 2) and adds memberships with the value
 * 2. Download instead hands the object to DownloadService. The playing row is held in update_index
 * and set by UpdateIndexOfItem, which matches song ids as text.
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
import com.pelnotra.pro.model.PlayListObj;
import com.pelnotra.pro.model.SongsObj;
import com.pelnotra.pro.model._4sharedObj;
import com.pelnotra.pro.service.DownloadService;
import com.pelnotra.pro.service.PlayerService;
import com.pelnotra.pro.utils.AppSession;
import com.pelnotra.pro.utils.Functions;
import com.talsalix.musicalice.R;

import java.text.ParseException;
import java.util.ArrayList;

public class Search4sharedSongslistAdapter extends ArrayAdapter<_4sharedObj>{
	
	private int layoutResourceId;
	private ArrayList<_4sharedObj> objects;
	private Context mContext;
	private LayoutInflater mInflater;
	private PopupMenu popup;
	private AppSession session;
	private int update_index = -1;
	private  DbAdapter dbapAdapter ;
	public Search4sharedSongslistAdapter(Context context, int resource, ArrayList<_4sharedObj> objects) {
		super(context, resource, objects);
		this.layoutResourceId = resource;
		this.objects =objects;
		this.mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.session = new AppSession(context);
		this.dbapAdapter = new DbAdapter(context);
	}
	
	/**
	 * Returns the adapter's own list, not a copy; changes made through it show only after
	 * notifyDataSetChanged.
	 */
	public ArrayList<_4sharedObj> getItemList(){
		return objects;
	}
	
	/**
	 * Rows are _4sharedObj and item is a SongsObj, so only their song ids are compared, as text
	 * ignoring case, and the first match wins. A null item or no match changes nothing.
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
		private TextView songs_artist_textView;
		private TextView media_length_textview;
		private ImageView ic_song_imageView;
	}
	
	@Override
	public View getView(final int position, View row, ViewGroup parent) {
		
		ViewHolder holder = null;
		// A new row caches its child views in the tag so a recycled row reuses them.
		if (row == null) {
			row = mInflater.inflate(layoutResourceId, parent, false);
			holder = new ViewHolder();
			holder.songs_name_textView = (TextView) row.findViewById(R.id.songs_name_textView);
			holder.songs_artist_textView = (TextView) row.findViewById(R.id.songs_artist_textView);
			holder.media_length_textview = (TextView) row .findViewById(R.id.media_length_textview);
			holder.more_menu_option_image = (ImageButton) row.findViewById(R.id.more_menu_option_image);
			holder.ic_song_imageView = (ImageView) row.findViewById(R.id.ic_song_imageView);
			row.setTag(holder);
			
			} else {
			holder = (ViewHolder) row.getTag();
		}
		
		
		holder.songs_name_textView.setText(objects.get(position).getTitle());
		// The date text comes from parsing date_added. On ParseException the text is cleared, so a
		// recycled row shows no other item's date.
		try {
			holder.songs_artist_textView.setText(Functions.milliSecondsTodifferences(objects.get(position).getDate_added()));
		} catch (ParseException e) {
			e.printStackTrace();
			holder.songs_artist_textView.setText("");
		}
		// The length view is hidden on every row, so results show no duration.
		holder.media_length_textview.setVisibility(View.GONE);
		// The icon is reset on each bind because a recycled row may carry the playing icon.
		holder.ic_song_imageView.setImageResource(R.drawable.ic_song_icon_default);
		holder.ic_song_imageView.setImageResource(R.drawable.ic_song_icon_default);
		if(update_index==position)
		{
			holder.ic_song_imageView.setImageResource(R.drawable.ic_song_icon_playing);
		}
		// Replaced per bind so the captured position matches the current item.
		holder.more_menu_option_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPopup(v,objects.get(position));
			}
		});
		return row;
	}
	
	
	private void showPopup(View v,final _4sharedObj song) {
		this.popup = new PopupMenu(this.mContext,v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.downloads_list, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Logs the tapped id beside R.id.action_download.
				Log.i("menu", item.getItemId()+" "+R.id.action_download);
				switch (item.getItemId()) {
				case R.id.action_add_favorite:
					// Size is set to 0 before the record is written with the value 2. The song is
					// then added to the playlist whose id is stored under
					// session.Player_favirate_id.
					song.set_size(0);
					dbapAdapter.CreateDownloadedRecord(song, 2);
					dbapAdapter.AddPlayListMember(song.get_songid(), Long.parseLong(session.Get_key(session.Player_favirate_id)),2);
					return true;
				case R.id.action_download:
					// Passes the whole object under "_id" and writes nothing to the database here.
					Intent download = new Intent(mContext,DownloadService.class);
	            	download.putExtra("_id", song);
	            	mContext.startService(download);
	            	Log.i("menu", "download called..."+String.valueOf(song));
					return true;
				case R.id.action_add_to_queue:
					song.set_size(0);
					dbapAdapter.CreateDownloadedRecord(song, 2);
					dbapAdapter.AddPlayListMember(song.get_songid(), Long.parseLong(session.Get_key(session.Player_recent_id)),2);
					// A new Intent is built on each tap, so no extras carry over from earlier
					// sends.
					Intent _intent = new Intent(mContext,PlayerService.class);
					_intent.putExtra("Key", "add_to_queue");
					_intent.putExtra("songLink", song);
					mContext.startService(_intent);
					return true;
				case R.id.action_add_to_playlist:
					final ArrayAdapter<PlayListObj> adapter  = new ArrayAdapter<PlayListObj>(mContext, android.R.layout.simple_list_item_1,dbapAdapter.PlayLists());
	      			AlertDialog alert = new AlertDialog.Builder(mContext).setTitle("Add to Playlist").setAdapter(adapter, new DialogInterface.OnClickListener() {
	      			  @Override
                    public void onClick(DialogInterface dialog, int which) {
	      			// The record is written only once a playlist is picked; closing the chooser
	      			// stores nothing.
	      			dbapAdapter.CreateDownloadedRecord(song, 2);
	      			dbapAdapter.AddPlayListMember(song.get_songid(), adapter.getItem(which).get_id(),2);
	      			dialog.dismiss();
                    }
		      		}).setNeutralButton("Create", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Passing the _4sharedObj here compiles because it is a SongsObj.
							ShowCreateplaylist(song);
							
						}
					}).create();
	      			alert.show();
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
	 * For non-blank trimmed text, creates the playlist, writes the song record, and then adds the
	 * song by the id CreatePlayList returned.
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
  				dbapAdapter.CreateDownloadedRecord(obj, 2);
  					dbapAdapter.AddPlayListMember(obj.get_songid(), index,2);
  					dialog.dismiss();
  				}
  				
  			}
  		}).create();
  		// Places the field inside the dialog with pixel spacing of 10 left, 1 top, 10 right and 10
  		// bottom.
  		alert.setView(textfield, 10, 1, 10, 10);
  		alert.show();
  		
    	
  				
    }

}
