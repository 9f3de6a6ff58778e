/*
 * IntentService that walks external storage, collects the canonical paths of files outside
 * .nomedia folders and hands them to the media scanner, showing progress in a notification.
 * onCreate prepares the wake lock and the notification builder. onHandleIntent holds the lock
 * while collecting paths and starting the scan, and each scan callback advances a counter that
 * _notify turns into a percentage. The lock is released when that reaches 100, or at once when no
 * file was found.
 */
package com.pelnotra.pro.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.talsalix.musicalice.R;

import java.io.File;
import java.io.IOException;
import java.util.TreeSet;

public class MediaScannerService extends IntentService {
	private final String TAG = getClass().getSimpleName();
	private Context mContext;
	private int counter = 0;
	private int Notification_id = 406;
	private NotificationManager mNotifyManager;
	private NotificationCompat.Builder mBuilder;
	/**
	 * Sorted and de-duplicated by canonical path, so two routes to the same file are scanned once.
	 */
	private TreeSet<String> mFilesToProcess = new TreeSet<String>();
	private PowerManager.WakeLock mWakeLock;

	public MediaScannerService() {
		super("MediaScannerService");	
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate...................");
		mContext = getApplicationContext();
		PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,getClass().getName());
		mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(mContext);
        mBuilder.setContentTitle("Scanning in progress")
                .setSmallIcon(R.drawable.ic_launcher);	
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy...................");

	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		Log.i(TAG, "onHandleIntent...................");		
		mWakeLock.acquire();
		counter = 0;
		File f = Environment.getExternalStorageDirectory();
		System.out.println(f.isFile());
		traverse(f);
		System.err.println("mFilesToProcess " + mFilesToProcess.size());
		  // scanFile returns before scanning ends; progress and the lock release happen later in
		  // onScanCompleted.
		  MediaScannerConnection.scanFile(mContext,
                  mFilesToProcess.toArray(new String[mFilesToProcess.size()]),
                  null,
                  new MediaScannerConnection.OnScanCompletedListener() {
              @Override
              public void onScanCompleted(String path, Uri uri) {
                  counter++;
                  Log.i("scanFile",counter+" path:" + path + " uri:" + uri);
                  _notify(counter);
              }
          });
		// no file, no callback: nothing else would release the lock
		if (mFilesToProcess.isEmpty())
			mWakeLock.release();
		Log.i(TAG, "onHandleIntent end...................");	
	}
	
	
	private void _notify(int progress){
        // Integer percentage of callbacks received, e.g. with 3 files: 33, 66, then 100, which
        // releases the lock and removes the notification instead of updating it.
        int percentage = progress * 100 / mFilesToProcess.size();            
		mBuilder.setProgress(100, percentage, false)
        .setContentText(String.valueOf(percentage)+"%");
		if(percentage == 100){
			mWakeLock.release();
			mNotifyManager.cancel(Notification_id);
		}else{
			 mNotifyManager.notify(Notification_id, mBuilder.build());
		}
	}

	private void traverse(File file) {
		boolean isDirectory = file.isDirectory();
		boolean hasNomedia = new File(file, ".nomedia").exists();
		// A folder containing .nomedia is not entered, so none of its files are collected.
		if (isDirectory && !hasNomedia) {
			File[] entries = file.listFiles();
			if (entries != null) {
				for (File entry : entries)
					traverse(entry);
			}
		}
		try {
			// Directories reach this point too but are not added; only regular files are
			// collected.
			if (file.isFile() && mFilesToProcess.add(file.getCanonicalPath())) {
				Log.e(TAG, file.getCanonicalPath());

			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


}
