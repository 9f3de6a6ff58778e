package com.pelnotra.pro.utils;

import android.content.Context;
import android.os.Environment;

import com.pelnotra.pro.model.JamendoObj;
import com.pelnotra.pro.model.SongsObj;
import com.pelnotra.pro.model.SoundCloudObj;
import com.pelnotra.pro.model._4sharedObj;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Locations of the downloaded songs, their XML record file and the image cache. The downloads
 * live on external storage when it is mounted, so they survive a reinstall.
 */
public class FileCache {

	public File cacheDir;
	private File imageDir;

	public FileCache(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			cacheDir = new File(Environment.getExternalStorageDirectory(), "Downloaded");
		else
			cacheDir = new File(context.getFilesDir(), "Downloaded");
		if (!cacheDir.exists())
			cacheDir.mkdirs();

		imageDir = new File(context.getCacheDir(), "images");
		if (!imageDir.exists())
			imageDir.mkdirs();
	}

	/**
	 * The download records file. Created with an empty root element the first time, with the
	 * root as the document's first child.
	 */
	public File getXML() {
		File f = new File(cacheDir, "downloads.xml");
		if (!f.exists()) {
			try {
				FileOutputStream os = new FileOutputStream(f);
				os.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Downloads/>".getBytes("UTF-8"));
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return f;
	}

	/**
	 * The cached audio file of a remote song, named from its source type and song id only.
	 * The file itself is not created.
	 */
	public File getFile(SongsObj obj) {
		String source = "song";
		if (obj instanceof SoundCloudObj)
			source = ((SoundCloudObj) obj).getSourceType();
		else if (obj instanceof JamendoObj)
			source = ((JamendoObj) obj).getSourceType();
		else if (obj instanceof _4sharedObj)
			source = ((_4sharedObj) obj).getSourceType();
		return new File(cacheDir, source + "_" + obj.get_songid() + ".mp3");
	}

	public File getImage(String url) {
		return new File(imageDir, String.valueOf(url.hashCode()));
	}

}
