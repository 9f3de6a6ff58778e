/*
 * Background service that downloads queued songs one at a time into the file cache. onStartCommand
 * adds the song parcel under "_id" to a set and starts Nexttask only when no chain is running.
 * Nexttask removes one song and resolves its URL by type: directly for JamendoObj, through an
 * async lookup for the other two. It then runs a Downloadtask, which streams to the cached file
 * while updating a progress notification and records success. The task then waits 3.5 seconds and
 * calls Nexttask again, or stops the service when the queue is empty. Failures call Nexttask so
 * the queue keeps draining.
 */
package com.pelnotra.pro.service;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.pelnotra.pro.db.DbAdapter;
import com.pelnotra.pro.model.JamendoObj;
import com.pelnotra.pro.model.SongsObj;
import com.pelnotra.pro.model.SoundCloudObj;
import com.pelnotra.pro.model._4sharedObj;
import com.pelnotra.pro.utils.FileCache;
import com.pelnotra.pro.utils.Functions;
import com.talsalix.musicalice.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("Wakelock")
public class DownloadService extends Service {
	private final String TAG = getClass().getSimpleName();
	private Downloadtask task;
	private Functions function = new Functions();
	/**
	 * A set, so iteration order is not request order, and a song equal to one already queued is
	 * not added again.
	 */
	private Set<SongsObj> queue = new HashSet<SongsObj>();
	/**
	 * True from the moment Nexttask takes a song until the queue is found empty; it keeps a new
	 * start command from launching a second parallel chain.
	 */
	private boolean running = false;	
	/**
	 * 262,144 bytes per read; each chunk read also publishes one progress update.
	 */
	private int bufferSize = 1024*256;

	private final IBinder localBinder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return localBinder;
	}

	public class LocalBinder extends Binder {
		/**
		 * Lets a bound client in the same package reach the service instance directly.
		 */
		DownloadService getService() {
			return DownloadService.this;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "Download Service onStartCommand");
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			// Print out bundle
			for (String key : bundle.keySet()) {
				Object value = bundle.get(key);
				Log.d(TAG, String.format("%s %s (%s)", key, value.toString(), value.getClass().getName()));
			}
			SongsObj song;
			// Only these three parcel types are queued; for any other value Nexttask still runs if
			// idle, and with an empty queue that just stops the service.
			if(bundle.getParcelable("_id") instanceof SoundCloudObj){
				song = (SoundCloudObj) bundle.getParcelable("_id");
				queue.add(song);
			}else if(bundle.getParcelable("_id") instanceof JamendoObj){
				song = (JamendoObj) bundle.getParcelable("_id");
				queue.add(song);
			}else if(bundle.getParcelable("_id") instanceof _4sharedObj){
				song = (_4sharedObj) bundle.getParcelable("_id");
				queue.add(song);
			}		
			
			// A running chain picks the new song up in onPostExecute, so only the queue insert is
			// needed.
			if (running) {
				Log.e(TAG,queue.size()+" exit from calling");
				return START_STICKY;
			}
			Nexttask();
			return START_STICKY;
			
		}else{
			Log.d(TAG, "Due to null intent,we exit from downloading");
		}
		return START_STICKY;
	}

	private void Nexttask() {
		final Iterator<SongsObj> iterator = queue.iterator();
		if (iterator.hasNext()) {				
			final SongsObj song = iterator.next();
			// Removed before downloading so a later Nexttask does not pick the same song again.
			iterator.remove();
			running = true;
			Log.i(TAG,"Nexttask.......... fetch  " + queue.size());
			if(song instanceof JamendoObj){
				task = new Downloadtask(DownloadService.this);
				try {
					task.execute(new Data(Arrays.asList(new URL(song.get_data())), song));
				} catch (MalformedURLException e) {
					e.printStackTrace();
					Nexttask();
				}
				
			}else if(song instanceof _4sharedObj){
				// The download uses the resolved object returned by the lookup, not the queued
				// one.
				function._4sharedMP3(DownloadService.this, (_4sharedObj) song,new Functions.RequestListener() {	
					@Override
					public void onError(Exception e) {	
						e.printStackTrace();
						Nexttask();
					}
					@Override
					public void onComplete(Object result) {
						final _4sharedObj resolved = (_4sharedObj) result;
						Log.e(TAG, String.valueOf(result));
						  task = new Downloadtask(DownloadService.this);
							try {
								task.execute(new Data(Arrays.asList(new URL(resolved.get_data())), resolved));
							} catch (MalformedURLException e) {
								e.printStackTrace();
								Nexttask();
							}					
					}
				});
			}else if(song instanceof SoundCloudObj){
				function.FetchMP3(DownloadService.this,String.valueOf(song.get_songid()), new Functions.RequestListener() {
					@Override
					public void onError(Exception e) {
						e.printStackTrace();
						Nexttask();
					}
					@Override
					public void onComplete(Object response) {
						try {
							JSONObject json = new JSONObject(String.valueOf(response));
							Iterator<String> keys = json.keys();
							ArrayList<URL> urls = new ArrayList<URL>();
							// Each key containing http_mp3 but not preview yields a candidate URL;
							// malformed values are skipped, and with no candidate the song is
							// dropped.
							while (keys.hasNext()) {
								String key = keys.next();
								if (!key.contains("preview")) {
									if (key.contains("http_mp3")) {
										try {
											urls.add(new URL(json.getString(key)));
										} catch (MalformedURLException e) {
											e.printStackTrace();
										}
									}
								}

							}
							if (urls.size() > 0) {
								task = new Downloadtask(DownloadService.this);
								task.execute(new Data(urls, song));
							} else
								Nexttask();
						} catch (JSONException e) {
							e.printStackTrace();
							Nexttask();
						}
					}
				});
			
				
			}
			
		} else {
			running = false;
			stopSelf();
		}
	}

	/**
	 * One download per instance: onPreExecute takes a partial wake lock and builds the
	 * notification, doInBackground writes the file, and onPostExecute releases the lock and
	 * continues the queue.
	 */
	private class Downloadtask extends AsyncTask<Data, Long, SongsObj> {
		private PowerManager.WakeLock mWakeLock;
		private boolean cancel = false;
		private Context mContext;
		private int lenghtOfFile = 0;
		/**
		 * Every task uses this same id, so successive downloads reuse one notification.
		 */
		private int Notification_id = 405;
	    private NotificationManager mNotifyManager;
	    private FileCache fileCache;
	    private NotificationCompat.Builder mBuilder;
	    private DbAdapter dbadapter;
		
		public Downloadtask(Context c) {
			mContext = c;
			fileCache = new FileCache(c);
			dbadapter = new DbAdapter(c);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,getClass().getName());
			mWakeLock.acquire();
			mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	        mBuilder = new NotificationCompat.Builder(mContext);
	        mBuilder.setContentTitle("Download in progress")
	                .setSmallIcon(R.drawable.ic_launcher);
			running = true;
		}

		@Override
		protected SongsObj doInBackground(Data... params) {
			Log.d(TAG, "--------------------Download start ------------------");
			SongsObj downloaded = null;
			if (!cancel) { 
				try {
					// Only the first URL is tried; any further candidates are not used even if it
					// fails.
					Iterator<URL> urls = params[0].urls.iterator();
					if (urls.hasNext()) {
						URL url = urls.next();
						URLConnection conexion = url .openConnection();
						conexion.connect();
						// Is -1 when the server sends no length; onProgressUpdate then shows 0%,
						// and -1 is also stored as the size.
						lenghtOfFile = conexion.getContentLength();
						System.out.println("media :- " + url);
						System.out.println("length :- " + lenghtOfFile);					
						File f = fileCache.getFile(params[0].result);
						mBuilder.setContentTitle(params[0].result.getTitle());	
						InputStream input = new BufferedInputStream(url.openStream());
						OutputStream output = new FileOutputStream(f);
						System.out.println("final length :- " + lenghtOfFile);
						params[0].result.set_size(lenghtOfFile);					
						byte data[] = new byte[bufferSize];
						long total = 0;
						int count;
						while ((count = input.read(data)) != -1) {
							total = total+ count;
							publishProgress(total);
							output.write(data, 0, count);
						}
						output.flush();
						output.close();
						input.close();					
					}					
					downloaded = params[0].result;
					Log.d(TAG, "--------------------Download stop ------------------");
				} catch (Exception e) {
					e.printStackTrace();
				}  
			}
			
			// Any exception leaves downloaded null, and the partly written cache file is deleted
			// so no partial file remains.
			if(downloaded == null){
				File f = fileCache.getFile(params[0].result);
				if(f.exists() && f.isFile()) f.delete();
			}
			
			return downloaded;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel = true;
		}

		@Override
		protected void onProgressUpdate(Long... values) {
			super.onProgressUpdate(values);
            // Long arithmetic keeps values[0]*100 from overflowing on large files; e.g. 524,288
            // bytes of a 1,048,576-byte file gives 50%.
            int percentage = lenghtOfFile > 0 ? (int) (values[0]*100 / lenghtOfFile) : 0;            
			mBuilder.setProgress(100, percentage, false)
	        .setContentText(String.valueOf(percentage)+"%");
			mNotifyManager.notify(Notification_id, mBuilder.build());
			Log.i(TAG+"-download", values[0]+" % = "+String.valueOf(percentage));
		}

		@Override
		protected void onPostExecute(SongsObj result) {
			super.onPostExecute(result);
			System.out.println("done");
			mWakeLock.release();
			// Null means the download threw or was cancelled, and the notification is left showing
			// Failed.
			if (result == null) {
				mBuilder.setContentText("Failed")
	            .setProgress(0, 0, false);
				mNotifyManager.notify(Notification_id, mBuilder.build());
			}else{
				// Success is stored in the database with flag 1 and through addDownloadRecord
				// before the notification is removed.
				dbadapter.CreateDownloadedRecord(result, 1);
				function.addDownloadRecord(mContext, result);				
				Toast.makeText(DownloadService.this, "Download complete\n"+result.getTitle(), Toast.LENGTH_SHORT).show();
				mNotifyManager.cancel(Notification_id);				
			}
			
			// running stays true through the 3500 ms pause, so start commands arriving then only
			// add to the queue.
			if(!queue.isEmpty()){
				mBuilder.setContentText("Next Download pending please wait")
	            .setProgress(0, 0, true);
				mNotifyManager.notify(Notification_id, mBuilder.build());
				Log.i(TAG,"sleeping...........");
				// The pause is posted to the main looper rather than slept on it.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Log.i(TAG,"sleeping.......over.... fetch next "+queue.size());
						Nexttask();
					}
				}, 3500);
			}else{
				running = false;
			    stopSelf();	
			}
		}
	}

	/**
	 * Pairs the candidate URLs with the song object that names the target file and receives the
	 * size.
	 */
	private class Data {
		public List<URL> urls;
		public SongsObj result;

		public Data(List<URL> urls, SongsObj song) {
			this.urls = urls;
			this.result = song;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "Download Service Create");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "Download Service Destroy");
	}

}
