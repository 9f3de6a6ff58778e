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
	private DbAdapter DbAdapter ; 
	private LinearLayout albumwrapper,artistwrapper ;
	private Object obj_ = null ; 
	private EditObject _data = null ; 
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true); 
		
		setContentView(R.layout.activity_edit);
		 
		DbAdapter = new DbAdapter(this) ; 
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
		obj_  =  bundle.get("data_"); 

		if(obj_ instanceof AlbumObj){
		  AlbumObj _obj = (AlbumObj)obj_ ; 
		  actionBar.setTitle("Update Album"); 
		  albumwrapper.setVisibility(View.VISIBLE) ; 
		  album_name_rename_editText.setText(_obj.getAlbum()); 
		  track_count_editText.setText(_obj.getNumsongs()+"") ;
		  year_editText.setText(_obj.getMinyear()+"") ; 
		  _data = new EditObject(_obj.get_id(), "album") ;
		  _data.set_track(_obj.getNumsongs()) ; 
		  _data.set_name(_obj.getAlbum()) ; 
		  _data.set_year(_obj.getMinyear()) ; 
		  
		 }else if(obj_ instanceof ArtistObj){
	 	 ArtistObj _obj = (ArtistObj)obj_ ; 
	 	 actionBar.setTitle("Update Artist") ;
		 artistwrapper.setVisibility(View.VISIBLE) ; 
		 artist_name_rename_editText.setText(_obj.getArtist()); 
 		 track_count_editText.setText(_obj.getNumber_of_tracks()+"") ;
 		 _data = new EditObject(_obj.get_id(), "artist") ;
 		 _data.set_track(_obj.getNumber_of_tracks()) ; 
 		 _data.set_name(_obj.getArtist()) ; 
		} 
		 
		EditObject privateObject  =  DbAdapter.coverArtWOrk(_data.getObj_id(), _data.getObj_type()) ; 
		if(privateObject!=null){
			if(privateObject.getObj_type().equalsIgnoreCase("album") && privateObject.get_name()!=null){
			  album_name_rename_editText.setText(privateObject.get_name());
			}else if(privateObject.getObj_type().equalsIgnoreCase("artist") && privateObject.get_name()!=null){
			  artist_name_rename_editText.setText(privateObject.get_name());
			} 
			if(privateObject.get_track()!=0){
 		      track_count_editText.setText(privateObject.get_track()+"") ;
			} 
			if(privateObject.get_year()!=0){
			   year_editText.setText(privateObject.get_year()+"") ; 
			}
		   if(privateObject.get_genre()!=null){
			 genre_name_rename_editText.setText(privateObject.get_genre());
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
			if(_data.getObj_type().equalsIgnoreCase("artist")){
			if(artist_name_rename_checkBox.isChecked()){
			 _data.set_name(artist_name_rename_editText.getText().toString().trim());
			} 
			}else if(_data.getObj_type().equalsIgnoreCase("album")){
			if(album_name_rename_checkBox.isChecked()){
  		     _data.set_name(album_name_rename_editText.getText().toString().trim());
			}} 
			// An empty or non-numeric count or year keeps the value it had.
			if(track_count_checkBox.isChecked()){
			try { _data.set_track(Integer.parseInt(track_count_editText.getText().toString().trim())) ; } catch (NumberFormatException e) { }
			}
			if(year_checkBox.isChecked()){
				try { _data.set_year(Integer.parseInt(year_editText.getText().toString().trim())) ; } catch (NumberFormatException e) { }
			}
			if(genre_name_rename_checkBox.isChecked()){
				_data.set_genre(genre_name_rename_editText.getText().toString().trim()) ;
			} 
			DbAdapter.UpdateEditRecord(_data) ; 
			finish() ; 
			break;
		default:
			result =  super.onOptionsItemSelected(item);
			break;
		}
		return result ; 
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { 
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
