package com.pelnotra.pro.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.talsalix.musicalice.R;

public class DeleteArtPreference extends DialogPreference   {

	 private String arttype;
	 private ProgressDialog progressDialog;
	
	public DeleteArtPreference(Context context) {
		super(context,null);
	}

	/**
	 * The constructor that XML inflation uses; it reads arttype through the three-argument one.
	 */
	public DeleteArtPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}


	public DeleteArtPreference(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs);
        // Index 0 is the first attribute of the DeleteArtPreference styleable. defStyle only
        // affects this lookup; the superclass keeps the default dialog preference style.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DeleteArtPreference,defStyle, 0);
        arttype = typedArray.getString(R.styleable.DeleteArtPreference_arttype);
        System.err.println("arttype "+arttype);
        typedArray.recycle();
	}

	@Override
	public void onActivityDestroy() {
		// Dismiss the dialog before the activity goes, so it never outlives its window.
		if(progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onActivityDestroy();
	}
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		System.err.println("arttype "+arttype+positiveResult);
	}

}
