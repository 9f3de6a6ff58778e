/*
 * Lets the user override metadata of one album or artist, received as the extra "data_", and
 * stores the overrides through DbAdapter as an EditObject keyed by object id and type "album" or
 * "artist". onCreate fills the fields from the passed object and then lets any saved record for
 * the same id and type replace them. Each checkbox enables its paired field. The Done menu item
 * copies the checked fields into editRecord, saves it and closes the screen.
 */
package com.pelnotra.pro;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelnotra.pro.db.DbAdapter;
import com.pelnotra.pro.model.AlbumObj;
import com.pelnotra.pro.model.ArtistObj;
import com.pelnotra.pro.model.EditObject;
import com.talsalix.musicalice.R;

public class EditActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
	private CheckBox album_name_rename_checkBox, artist_name_rename_checkBox,
	track_count_checkBox,year_checkBox,genre_name_rename_checkBox ;
	private EditText album_name_rename_editText,genre_name_rename_editText,artist_name_rename_editText,
	track_count_editText,year_editText ;  
	private DbAdapter dbAdapter ; 
	private LinearLayout albumwrapper,artistwrapper ;
	/**
	 * The raw extra; its runtime type decides whether the album or the artist section is shown.
	 */
	private Object item = null ; 
	/**
	 * Built in onCreate from the passed object and later read by the Done action, so it carries
	 * the starting values of every field.
	 */
	private EditObject editRecord = null ; 
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true); 
		
		setContentView(R.layout.activity_edit);
		 
		dbAdapter = new DbAdapter(this) ; 
		ActionBar actionBar = getSupportActionBar();
		
		albumwrapper = (LinearLayout) findViewById(R.id.albumwrapper) ; 
		artistwrapper = (LinearLayout) findViewById(R.id.artistwrapper) ;
		album_name_rename_checkBox = (CheckBox) findViewById(R.id.album_name_rename_checkBox) ; 
		album_name_rename_checkBox.setOnCheckedChangeListener(this) ;
		artist_name_rename_checkBox = (CheckBox) findViewById(R.id.artist_name_rename_checkBox) ;
		artist_name_rename_checkBox.setOnCheckedChangeListener(this) ; 
		track_count_checkBox = (CheckBox) findViewById(R.id.track_count_checkBox) ;
		track_count_checkBox.setOnCheckedChangeListener(this) ;  
		year_checkBox = (CheckBox) findViewById(R.id.year_checkBox) ;
		year_checkBox.setOnCheckedChangeListener(this) ;
		genre_name_rename_checkBox = (CheckBox) findViewById(R.id.genre_name_rename_checkBox) ;
		genre_name_rename_checkBox.setOnCheckedChangeListener(this) ;
		album_name_rename_editText = (EditText) findViewById(R.id.album_name_rename_editText) ;
		artist_name_rename_editText = (EditText) findViewById(R.id.artist_name_rename_editText) ;
		track_count_editText = (EditText) findViewById(R.id.track_count_editText) ;
		year_editText = (EditText) findViewById(R.id.year_editText) ;
		genre_name_rename_editText = (EditText) findViewById(R.id.genre_name_rename_editText) ;

		Bundle bundle = getIntent().getExtras() ; 
		// The extra must be an AlbumObj or an ArtistObj: editRecord is only created in those two
		// branches and is dereferenced right after them.
		item  =  bundle.get("data_"); 

		if(item instanceof AlbumObj){
		  AlbumObj album = (AlbumObj)item ; 
		  actionBar.setTitle("Update Album"); 
		  albumwrapper.setVisibility(View.VISIBLE) ; 
		  album_name_rename_editText.setText(album.getAlbum()); 
		  // Appending "" turns the int into text, so a count of 12 shows as "12".
		  track_count_editText.setText(album.getNumsongs()+"") ;
		  year_editText.setText(album.getMinyear()+"") ; 
		  // Album records carry a year; the artist branch sets only the count and the name, so an
		  // artist record keeps its default year.
		  editRecord = new EditObject(album.get_id(), "album") ;
		  editRecord.set_track(album.getNumsongs()) ; 
		  editRecord.set_name(album.getAlbum()) ; 
		  editRecord.set_year(album.getMinyear()) ; 
		  
		 }else if(item instanceof ArtistObj){
	 	 ArtistObj artist = (ArtistObj)item ; 
	 	 actionBar.setTitle("Update Artist") ;
		 artistwrapper.setVisibility(View.VISIBLE) ; 
		 artist_name_rename_editText.setText(artist.getArtist()); 
 		 track_count_editText.setText(artist.getNumber_of_tracks()+"") ;
 		 editRecord = new EditObject(artist.get_id(), "artist") ;
 		 editRecord.set_track(artist.getNumber_of_tracks()) ; 
 		 editRecord.set_name(artist.getArtist()) ; 
		} 
		 
		// Looks up earlier overrides for the same id and type; when there are none the fields keep
		// the values from the passed object.
		EditObject savedRecord  =  dbAdapter.FetchEditRecord(editRecord.getObj_id(), editRecord.getObj_type()) ; 
		if(savedRecord!=null){
			// The saved name goes only into the field that belongs to the saved type.
			if(savedRecord.getObj_type().equalsIgnoreCase("album") && savedRecord.get_name()!=null){
			  album_name_rename_editText.setText(savedRecord.get_name());
			}else if(savedRecord.getObj_type().equalsIgnoreCase("artist") && savedRecord.get_name()!=null){
			  artist_name_rename_editText.setText(savedRecord.get_name());
			} 
			// A saved count or year of 0, or a null name or genre, counts as not overridden, so
			// the value from the passed object stays shown.
			if(savedRecord.get_track()!=0){
 		      track_count_editText.setText(savedRecord.get_track()+"") ;
			} 
			if(savedRecord.get_year()!=0){
			   year_editText.setText(savedRecord.get_year()+"") ; 
			}
		   if(savedRecord.get_genre()!=null){
			 genre_name_rename_editText.setText(savedRecord.get_genre());
		 	} 
		} 
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) { 
		getMenuInflater().inflate(R.menu.done, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
		boolean result = true ; 
		switch (item.getItemId()) {
		case android.R.id.home:
			finish() ; 
			break;
		case R.id.action_done:
			// Only the name field of the record's own type is read, and only when its checkbox is
			// ticked.
			if(editRecord.getObj_type().equalsIgnoreCase("artist")){
			if(artist_name_rename_checkBox.isChecked()){
			 editRecord.set_name(artist_name_rename_editText.getText().toString().trim());
			} 
			}else if(editRecord.getObj_type().equalsIgnoreCase("album")){
			if(album_name_rename_checkBox.isChecked()){
  		     editRecord.set_name(album_name_rename_editText.getText().toString().trim());
			}} 
			// An empty or non-numeric count or year keeps the value it had.
			if(track_count_checkBox.isChecked()){
			try { editRecord.set_track(Integer.parseInt(track_count_editText.getText().toString().trim())) ; } catch (NumberFormatException e) { }
			}
			if(year_checkBox.isChecked()){
				try { editRecord.set_year(Integer.parseInt(year_editText.getText().toString().trim())) ; } catch (NumberFormatException e) { }
			}
			// A ticked genre box with an empty field stores the empty string, since the text is
			// only trimmed.
			if(genre_name_rename_checkBox.isChecked()){
				editRecord.set_genre(genre_name_rename_editText.getText().toString().trim()) ;
			} 
			// Unchecked fields are sent with the values editRecord took from the passed object in
			// onCreate.
			dbAdapter.UpdateEditRecord(editRecord) ; 
			finish() ; 
			break;
		default:
			// Items other than home and Done go to the superclass, and its answer is returned.
			result =  super.onOptionsItemSelected(item);
			break;
		}
		return result ; 
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { 
		// Each checkbox is paired with one field, and ticking it turns that field on for editing.
		switch (buttonView.getId() ) {
		case R.id.album_name_rename_checkBox:
			album_name_rename_editText.setEnabled(isChecked);
			break;
		case R.id.artist_name_rename_checkBox: 
			artist_name_rename_editText.setEnabled(isChecked);
			break;
		case R.id.track_count_checkBox:
			track_count_editText.setEnabled(isChecked) ; 
			break;
		case R.id.year_checkBox:
			year_editText.setEnabled(isChecked) ; 
			break;
		case R.id.genre_name_rename_checkBox:
			genre_name_rename_editText.setEnabled(isChecked) ; 
			break;
		default:
			break;
		}
		
	}
}
