/*
 * Shows an ad as a dialog-styled screen, built from an AdsObj passed under the extra
 * "OBJECT.RECEIVE.ADS" and an icon bitmap passed under "icon_". onCreate fills the title, message
 * and icon from those extras. The positive button opens the ad's link with an ACTION_VIEW intent,
 * and either button then closes the screen.
 */
package com.pelnotra.pro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.pro.model.AdsObj;
import com.talsalix.musicalice.R;

public class AdsDialog extends AppCompatActivity implements View.OnClickListener {
	private TextView textView_title_id, textView_message ;
	private ImageView imageView_icon_id ; 
	private Button positivebutton, negativebutton ;
	private AdsObj adsObj ;  

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title-bar feature has to be requested before setContentView, or the window is
		// already built with a title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_adsdialog);  
		// Both extras are read from this bundle, so the starting intent must carry the ad object
		// and its icon.
		Bundle bundle = getIntent().getExtras() ;
		adsObj = bundle.getParcelable("OBJECT.RECEIVE.ADS") ;
		 
		textView_title_id = (TextView) findViewById(R.id.textView_title_id);
		textView_title_id.setText(adsObj.getTitle_id()); 
		textView_message = (TextView) findViewById(R.id.textView_message);
		textView_message.setText(adsObj.getMessage_id()) ; 
		positivebutton = (Button) findViewById(R.id.positivebutton);
		positivebutton.setOnClickListener(this) ; 
		negativebutton = (Button) findViewById(R.id.negativebutton);
		negativebutton.setOnClickListener(this) ; 
		imageView_icon_id = (ImageView) findViewById(R.id.imageView_icon_id) ;
		imageView_icon_id.setImageBitmap((Bitmap)bundle.getParcelable("icon_")); 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.positivebutton:
			Intent ins  = new Intent(Intent.ACTION_VIEW);
			ins.setData(Uri.parse(adsObj.getLink_id())) ; 
			startActivity(ins) ;
			break; 
		default:
			break;
		}
		// Runs for every click, so the screen closes after either button; for the positive one
		// this comes after the link has been handed off.
		finish();
	}

}
