/*
 * Reacts to the ads broadcast by loading the advert's icon, then opening the ad dialog with the
 * original extras plus that bitmap.
 */
package com.pelnotra.pro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.pelnotra.pro.AdsDialog;
import com.pelnotra.pro.model.AdsObj;
import com.pelnotra.pro.utils.Functions;

public class AdsReceiver extends BroadcastReceiver{
	public static final String ADSACTION = "com.pelnotra.pro.ads.receiver.DATAINTENT";
	public static final String TAG_OBJ = "OBJECT.RECEIVE.ADS";
	private Functions mFunctions = new Functions();
 
	@Override
	public void onReceive(final Context  context, Intent intent) {
		if (intent.getAction().equalsIgnoreCase(ADSACTION)) {
			final Bundle bundle = intent.getExtras();
			final AdsObj ads = bundle.getParcelable(TAG_OBJ);
			if (ads != null) {			
				// The dialog starts only from onComplete, so an icon load error shows nothing; 96
				// is passed to UpdateCover as given.
				mFunctions.UpdateCover(context,96, ads.getIcon_id()  , new Functions.BitmapUpdateListener() {		
					@Override
					public void onError(Exception e) {	
						
					}
					@Override
					public void onComplete(Bitmap icon) {
						Intent ins = new Intent(context,AdsDialog.class);
						// Needed because the receiver's context is not an activity.
						ins.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ins.putExtras(bundle);
						ins.putExtra("icon_", icon);
						context.startActivity(ins);
					}
				});				
			}
		}
	}

}
