package com.pelnotra.pro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows images from URLs in ImageViews, loading through the FileCache image files in the
 * background (Functions.UpdateCover).
 */
public class ImageLoader {

	private static final int REQUIRED_SIZE = 70;
	private Context mContext;
	private FileCache fileCache;
	private Functions function = new Functions();

	public ImageLoader(Context context) {
		mContext = context;
		fileCache = new FileCache(context);
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// The tag marks which URL the view currently wants, so a recycled view is not given
		// the image of an earlier row.
		imageView.setTag(url);
		imageView.setImageBitmap(null);
		function.UpdateCover(mContext, REQUIRED_SIZE, url, new Functions.BitmapUpdateListener() {
			@Override
			public void onComplete(Bitmap response) {
				if (response != null && url.equals(imageView.getTag()))
					imageView.setImageBitmap(response);
			}

			@Override
			public void onError(Exception e) {
			}
		});
	}

	public void clearCache() {
		File[] files = fileCache.getImage("").getParentFile().listFiles();
		if (files == null)
			return;
		for (File f : files)
			f.delete();
	}

}
