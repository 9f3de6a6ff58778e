/*
 * Runs the app's network, cache and small UI helpers. Each search or track call builds a request
 * URL from string resources and hands it to APICallTask, which performs the GET on a worker thread
 * and returns the parsed JSONObject to the RequestListener on the UI thread. _4sharedMP3 scrapes a
 * web page instead, and UpdateCover fills a file cache before decoding a downsampled Bitmap
 * through decodeFile. Other helpers append download records to a local XML file, pull remote ad
 * and keyword XML, and format times, progress values, dialogs, grid widths and a sleep alarm; the
 * only state they share is the log TAG.
 */
package com.pelnotra.pro.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelnotra.pro.model.AdsObj;
import com.pelnotra.pro.model.JamendoObj;
import com.pelnotra.pro.model.SongsObj;
import com.pelnotra.pro.model.SoundCloudObj;
import com.pelnotra.pro.model._4sharedObj;
import com.pelnotra.pro.parser.AdsXMLHandler;
import com.pelnotra.pro.parser.KeywordsXMLHandler;
import com.talsalix.musicalice.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class Functions {
	
	/**
	 * Prefix for every log tag written here, including those from the inner tasks, which read it
	 * through the enclosing instance.
	 */
	private String TAG = Functions.class.getSimpleName();
	
	// ********************** Request Listener **************************
	
	public interface RequestListener {
		/**
		 * Receives the parsed JSONObject from APICallTask, or the filled-in _4sharedObj from
		 * _4sharedMP3; onError can arrive on a worker thread rather than the UI thread.
		 */
		void onComplete(Object response);
		void onError(Exception e);
	}
	
	public interface ChangePageTabListener{
		void ontabChange(int id);
		void onpageChange(int id);
	}
	
	/**
	 * onComplete runs on the UI thread and can receive null; onError is called from the background
	 * thread before that.
	 */
	public interface  BitmapUpdateListener{
		void onComplete(Bitmap response);
		void onError(Exception e);
	}
	
	// ********************** Task **************************
	
	private class APICallTask extends AsyncTask<String, Void, JSONObject> {
		
		/**
		 * Must be non-null, since both callbacks are invoked without a check.
		 */
		private RequestListener listener;
		
		public APICallTask(RequestListener listener) {
			this.listener = listener;
		}
		/**
		 * A null result means doInBackground caught an exception and already called onError, so
		 * onComplete is skipped and a request yields one of the two callbacks.
		 */
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				listener.onComplete(result);
			} 
		}
		/**
		 * params[0] is the complete request URL. Any status other than 200 returns an empty
		 * JSONObject, so the caller sees onComplete with no keys rather than an error.
		 */
		@Override
		protected JSONObject doInBackground(String... params) {
			HttpClient httpclient = new DefaultHttpClient();
			try {
				Log.i(TAG + "- httpcalls request", params[0]);
				HttpGet httpGet = new HttpGet(params[0]);
				HttpResponse response = httpclient.execute(httpGet);
				Log.i(TAG + "- httpcalls response", response.getStatusLine().toString());
				StringBuilder jsonResults = new StringBuilder();
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
					// The body is decoded as UTF-8 and copied in 1024-char chunks until read
					// returns -1.
					int read;
					char[] buff = new char[1024];
					while ((read = reader.read(buff)) != -1) {
						jsonResults.append(buff, 0, read);
					}					
					// The body has to be a single JSON object; an array or malformed text throws
					// JSONException and goes to onError.
					return new JSONObject(jsonResults.toString());
				}else {
					return new JSONObject();
				}
			} catch (JSONException e) {
				// Called on the worker thread, unlike onComplete, so listeners touching views must
				// switch threads themselves.
				listener.onError(e);
			} catch (IOException e) {
				listener.onError(e);
			} finally {
				// closes the connection and the response body with it
				httpclient.getConnectionManager().shutdown();
			}
			return null;
		}
	}
	
	/**
	 * URLEncodedUtils.format returns only "client_id=...&app_version=..." with no leading
	 * separator, so the formatted track URL has to supply the '?' itself.
	 */
	public void FetchMP3(final Context  c,String _id, final RequestListener listener){
		Log.i(TAG + "- httpcalls response", "start calling");
		APICallTask t = new APICallTask(listener);		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("client_id", c.getString(R.string.soundcloud_client_id)));
		nameValuePairs.add(new BasicNameValuePair("app_version",c.getString(R.string.soundcloud_version)));
		String url = c.getString(R.string.soundcloud_track, _id)+ 
				URLEncodedUtils.format(nameValuePairs, "utf-8");
		// SERIAL_EXECUTOR queues this request behind every other serially executed task instead of
		// running it in parallel.
		t.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, url);
	}
	
	/**
	 * Requests pages of 10 results, so callers advance offset in steps of 10, e.g. 0, 10, 20.
	 */
	public void SoundCloudFetch(final Context  c,String key,int offset, final RequestListener listener){
		Log.i(TAG + "- httpcalls response", "start calling");
		APICallTask t = new APICallTask(listener);		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("q", key));
		nameValuePairs.add(new BasicNameValuePair("facet", "genre"));
		nameValuePairs.add(new BasicNameValuePair("limit", String.valueOf(10)));
		nameValuePairs.add(new BasicNameValuePair("offset", String.valueOf(offset)));
		nameValuePairs.add(new BasicNameValuePair("client_id",c.getString(R.string.soundcloud_client_id)));
		nameValuePairs.add(new BasicNameValuePair("app_version", c.getString(R.string.soundcloud_version)));
		String url = c.getString(R.string.soundcloud_searchapi)+
				URLEncodedUtils.format(nameValuePairs, "utf-8");
		// Runs on the serial queue like FetchMP3, so search pages and track lookups are handled
		// one at a time in submission order.
		t.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,url);
	}
	
	/**
	 * The template string must end so that "client_id=" can follow directly; each page holds 20
	 * results and includes music info.
	 */
	public void JamendoFetch(final Context context,String key,int offset,final RequestListener listener){
		Log.i(TAG + "- httpcalls response", "start calling");
		APICallTask t = new APICallTask(listener);
		StringBuilder urlString = new StringBuilder(context.getString(R.string.jamendo_search_api));
		urlString.append("client_id=" + context.getString(R.string.jamendo_client_id));
		urlString.append("&format=json");
		urlString.append("&limit=20");
		urlString.append("&include=musicinfo");
		 try {
		       // The key is percent-encoded with the platform default charset; if that charset is
		       // refused, the search parameter is left out and the request still goes out.
		       urlString.append("&search=" + URLEncoder.encode(key, Charset.defaultCharset().displayName()));
		       } catch (UnsupportedEncodingException e) {
		      	 e.printStackTrace();
		      }
		 // Offset 0 is the first page and is sent without an offset parameter.
		 if (offset != 0) {
		       urlString.append("&offset=" + offset);
		 }
		// Uses the thread pool, so these requests can overlap with each other and with the serial
		// queue.
		t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,urlString.toString());
	}
	
	/**
	 * Every parameter begins with '&', so the search template already carries its query part;
	 * offset is sent even when it is 0.
	 */
	public void _4sharedFetch(final Context context,String key,int offset, final RequestListener listener){
		Log.i(TAG + "- httpcalls response", "start calling");
		APICallTask t = new APICallTask(listener);
		StringBuilder urlString = new StringBuilder(context.getString(R.string._4shared_search_api));
		urlString.append("&oauth_consumer_key=" + context.getString(R.string._4shared_apiKey));
		urlString.append("&offset=" + offset);
		   try {
		    // On an encoding failure the query parameter is dropped and the request is sent
		    // without it.
		    urlString.append("&query=" + URLEncoder.encode(key, Charset.defaultCharset().displayName()));
		   } catch (UnsupportedEncodingException e) {
		   e.printStackTrace();
		   }
		t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,urlString.toString());
	
	}
	
	/**
	 * Loads the stream page for the song and writes its duration, artist text and preview URL into
	 * the same song object, which is then passed to onComplete.
	 */
	public void _4sharedMP3(final Context  context,final _4sharedObj song, final RequestListener listener){
		Log.i(TAG + "- httpcalls response", "start calling");
		StringBuilder urlString = new StringBuilder(context.getString(R.string._4shared_streamurl,song.get_songid()));					
		// The listener is called from doInBackground, so both its methods run on the worker thread.
		// A page that cannot be fetched, or that lacks the duration, reaches onError.
		AsyncTask<String, Void, Void> htmlTask = new AsyncTask<String, Void, Void>() {			
			@Override
			protected Void doInBackground(String... params) {
				try {
					 Document doc = Jsoup.connect(params[0]).get();
					 Elements previewElements =  doc.getElementsByClass("jsPreviewUrl");
					 // The jsDuration value is parsed as a long with no unit conversion, so it is
					 // stored in whatever unit the page uses.
					 song.setDuration(Long.parseLong(doc.getElementsByClass("jsDuration").attr("value")));
					 Elements artistElements = doc.select("div.playerPlaylistItemName > span.jsArtist");
					 // Only the text of the last matching artist span is kept, and it is stored
					 // through setGenre; with no text the genre stays as it was.
					 if(artistElements.hasText()){
						 System.err.println("jsArtist "+artistElements.text());
						 song.setGenre(artistElements.last().text());
					 }
					 
					 // Jsoup returns the attribute of the first element that has it, or an empty
					 // string, so _data can be empty while onComplete still fires.
					 song.set_data(previewElements.attr("value"));
					 listener.onComplete(song);
					
				} catch (IOException e) {
					e.printStackTrace();
					listener.onError(e);
				} catch (NumberFormatException e) {
					listener.onError(e);
				}
				
				return null;
			}
		};
		htmlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,urlString.toString());
	}
	
	/**
	 * Looks in the file cache first and downloads only on a miss, then always decodes from the
	 * cached file so both paths return the same downsampled result.
	 */
	public void UpdateCover(final Context c,final int REQUIRED_SIZE , String url,final BitmapUpdateListener listener){
		final FileCache fileCache = new FileCache(c);
		new AsyncTask<String, Void, Bitmap>(){
			
			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				// Called even with a null bitmap, so after a failure the listener gets onError
				// from the worker thread followed by onComplete(null) here.
				listener.onComplete(result);
			}
			
			@Override
			protected Bitmap doInBackground(String... params) {
				
				// The cache file may not exist yet; decodeFile returns null for a missing file,
				// which sends the flow to the download below.
				File f=fileCache.getImage(params[0]); 
				System.err.println(f.getPath());
	        	//from SD cache
		        Bitmap b = decodeFile(f,REQUIRED_SIZE);
		        if(b!=null){
		        	return b;
		        }
		      //from web
		        HttpURLConnection conn = null;
		        try {
		        	Bitmap bitmap = null;
		        	URL imageUrl = new URL(params[0]);
		        	conn = (HttpURLConnection) imageUrl.openConnection();
		        	// Connect and read each wait up to 30 seconds before throwing into the catch
		        	// below.
		        	conn.setConnectTimeout(30000);
		        	conn.setReadTimeout(30000);
		        	conn.setInstanceFollowRedirects(true);
		        	InputStream is = conn.getInputStream();
					OutputStream os = new FileOutputStream(f);
					try {
						byte[] bytes = new byte[1024];
			            int count;
			            // Copies the response into the cache file 1024 bytes at a time.
			            while ((count = is.read(bytes, 0, bytes.length)) != -1) {
			                os.write(bytes, 0, count);
			            } 
					} catch (Exception ignored) {
						// a broken download is not kept as the cover
						f.delete();
					}		            
					os.flush();
					os.close();
					is.close();
					conn.disconnect();
					// If the copy failed and the file was deleted, decodeFile finds no file and
					// this returns null.
					bitmap = decodeFile(f,REQUIRED_SIZE);
					return bitmap;
				} catch (Exception ex){
					ex.printStackTrace();
					if (conn != null)
						conn.disconnect();
					// Reported from the worker thread; the null returned next still reaches
					// onComplete.
					listener.onError(ex);
				}
		        return null;
			}}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
	}
	
	/**
	 * Decodes in two passes: the first reads only the dimensions, the second decodes with a
	 * power-of-two sample size so both sides stay at least REQUIRED_SIZE.
	 */
	public Bitmap decodeFile(File f,int REQUIRED_SIZE){
		try {	 			 
	        //decode image size
	        BitmapFactory.Options o = new BitmapFactory.Options();
	        // With inJustDecodeBounds no pixels are allocated; only outWidth and outHeight are
	        // filled.
	        o.inJustDecodeBounds = true;
	        FileInputStream stream1=new FileInputStream(f);
	        BitmapFactory.decodeStream(stream1,null,o);
	        stream1.close();	 			 
	        //Find the correct scale value. It should be the power of 2.
	        int width_tmp=o.outWidth, height_tmp=o.outHeight;
	        int scale=1;
	        // Example with a 1000x800 image and REQUIRED_SIZE 200: 500x400 gives scale 2, 250x200
	        // gives scale 4, then 125 < 200 stops, so the bitmap decodes at 250x200. REQUIRED_SIZE
	        // has to be positive for this loop to end.
	        while(true){
	            if(width_tmp/2<REQUIRED_SIZE || height_tmp/2<REQUIRED_SIZE)
	                break;
	            width_tmp/=2;
	            height_tmp/=2;
	            scale*=2;
	        }	 		
			// Fresh options are needed because the first set still has inJustDecodeBounds enabled.
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize=scale;
			FileInputStream stream2=new FileInputStream(f);
			Bitmap bitmap=BitmapFactory.decodeStream(stream2, null, o2);
			stream2.close();			
			return bitmap;	 		
	    } catch (FileNotFoundException e) {
	    } catch (IOException e) {
			e.printStackTrace();
		}
	    return null;
	}
	
	
	
	/**
	 * Reads the whole download XML, appends one Record under the document's first child and writes
	 * the full document back over the same file.
	 */
	public void addDownloadRecord(final Context mContext,SongsObj obj){
		try { 		
			File f = new FileCache(mContext).getXML();
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			org.w3c.dom.Document doc = builder.parse(f);
			// The root is taken as the document's first child, so the file must start with the
			// root element.
			Node root = doc.getFirstChild();
			System.err.println("getLocalName " + root.getLocalName());
			Element record = doc.createElement("Record");//create a new element for the existing XML file
			root.appendChild(record);//append the new element to the root of the existing XML file	 			
			Element song_id = doc.createElement("song_id");
			song_id.appendChild(doc.createTextNode(String.valueOf(obj.get_songid())));
			record.appendChild(song_id);
			Element _data = doc.createElement("_data");
			_data.appendChild(doc.createTextNode(obj.get_data()));
			record.appendChild(_data);
			Element title = doc.createElement("title");
			title.appendChild(doc.createTextNode(obj.getTitle()));
			record.appendChild(title);
			Element duration = doc.createElement("duration");
			duration.appendChild(doc.createTextNode(String.valueOf(obj.getDuration())));
			record.appendChild(duration);
			// Each record is stored with a fixed downloaded flag of 1 and version "pro".
			Element downloadedFlag = doc.createElement("downloadedFlag");
			downloadedFlag.appendChild(doc.createTextNode(String.valueOf(1)));
			record.appendChild(downloadedFlag);
			Element _size = doc.createElement("_size");
			_size.appendChild(doc.createTextNode(String.valueOf(obj.get_size())));
			record.appendChild(_size);
			Element version = doc.createElement("version");
			version.appendChild(doc.createTextNode("pro"));
			record.appendChild(version);
			// Each source type adds a sourceType attribute plus its own extra elements; a SongsObj
			// of no listed subtype gets only the common elements.
			if (obj instanceof SoundCloudObj) {
				SoundCloudObj soundCloudSong = (SoundCloudObj) obj;
				Attr attr = doc.createAttribute("sourceType");
				attr.setValue(soundCloudSong.getSourceType());
				record.setAttributeNode(attr);
				Element genre = doc.createElement("genre");
				genre.appendChild(doc.createTextNode(soundCloudSong.getGenre()));
				record.appendChild(genre);
				Element artwork_url = doc.createElement("artwork_url");
				artwork_url.appendChild(doc.createTextNode(soundCloudSong.getArtwork_url()));
				record.appendChild(artwork_url);
			}else if (obj instanceof JamendoObj) {
				JamendoObj jamendoSong = (JamendoObj) obj;
				Attr attr = doc.createAttribute("sourceType");
				attr.setValue(jamendoSong.getSourceType());
				record.setAttributeNode(attr);
				Element genre = doc.createElement("genre");
				genre.appendChild(doc.createTextNode(jamendoSong.getGenre()));
				record.appendChild(genre);
				Element artwork_url = doc.createElement("artwork_url");
				artwork_url.appendChild(doc.createTextNode(jamendoSong.getArtwork_url()));
				record.appendChild(artwork_url);
				Element position = doc.createElement("position");
				position.appendChild(doc.createTextNode(String.valueOf(jamendoSong.getPosition())));
				record.appendChild(position);
				Element streaming_url = doc.createElement("streaming_url");
				streaming_url.appendChild(doc.createTextNode(jamendoSong.getStreaming_url()));
				record.appendChild(streaming_url);
			}else if (obj instanceof _4sharedObj) {
				_4sharedObj _4sharedSong = (_4sharedObj) obj;
				Attr attr = doc.createAttribute("sourceType");
				attr.setValue(_4sharedSong.getSourceType());
				record.setAttributeNode(attr);
				Element genre = doc.createElement("genre");
				// For this source a null genre or artwork URL is written as the literal text
				// "NULL".
				genre.appendChild(doc.createTextNode(_4sharedSong.getGenre() == null ? "NULL" : _4sharedSong.getGenre()));
				record.appendChild(genre);
				Element artwork_url = doc.createElement("artwork_url");
				artwork_url.appendChild(doc.createTextNode(_4sharedSong.getArtwork_url() == null ?"NULL"
						: _4sharedSong.getArtwork_url()));
				record.appendChild(artwork_url);
			}
			
			// set up a transformer
			TransformerFactory transfac = TransformerFactory.newInstance();
			Transformer trans;
			trans = transfac.newTransformer();
			//write the Dom document to a file
			DOMSource source = new DOMSource(doc);
		    // Overwrites f with the updated document; an exception earlier leaves the file as it
		    // was, and errors are only printed.
		    StreamResult result = new StreamResult(f);
		    trans.transform(source, result);
			
		}catch (ParserConfigurationException e) {
    		e.printStackTrace();
		} catch (TransformerConfigurationException e) {
    		e.printStackTrace();
		} catch (TransformerException e) {
    		e.printStackTrace();
		} catch (SAXException e) {
    		e.printStackTrace();
		} catch (IOException e) {
    		e.printStackTrace();
		}
	}
	
	/**
	 * Fetches the remote ads XML on a worker thread and broadcasts the first ad it contains.
	 */
	public void Ads(final Context c){
		new AsyncTask<Void, Void, AdsObj>(){
			
			@Override
			protected AdsObj doInBackground(Void... arg0) {
				ArrayList<AdsObj> itemList = new ArrayList<AdsObj>();
				try {
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					// do not resolve external entities from the remote document
					try {
						xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
						xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (SAXException ignored) {
					}
					AdsXMLHandler myXMLHandler = new AdsXMLHandler();
					xr.setContentHandler(myXMLHandler);
					// The ads URL comes from a string resource and is parsed directly from the
					// opened stream.
					InputSource inStream = new InputSource((new URL(c.getString(R.string.inhome_ads_url))).openStream());
					xr.parse(inStream);
					itemList.addAll(myXMLHandler.getItemsList());
				} catch (ParserConfigurationException e) {
					Log.e(TAG, String.valueOf(e.getLocalizedMessage()));
				} catch (SAXException e) {
					Log.e(TAG, String.valueOf(e.getLocalizedMessage()));
				} catch (MalformedURLException e) {
					Log.e(TAG, String.valueOf(e.getLocalizedMessage()));
				} catch (IOException e) {
					Log.e(TAG, String.valueOf(e.getLocalizedMessage()));
				}
				// Only the first parsed ad is kept; an empty list or any parse or network error
				// yields null.
				return (itemList.size() > 0)?itemList.get(0):null;
			}
			@Override
			protected void onPostExecute(AdsObj result) {
				super.onPostExecute(result);
				System.err.println(String.valueOf(result));
				// Broadcast every time, even when the result is null, so receivers must handle a
				// missing ad extra.
				Intent forwardIntent = new Intent("com.pelnotra.pro.ads.receiver.DATAINTENT");
				forwardIntent.putExtra("OBJECT.RECEIVE.ADS", result);
				c.sendBroadcast(forwardIntent);
			}}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Downloads the keyword filter list and, when it is non-empty, stores it in the session as one
	 * comma-separated string.
	 */
	public void Keywords(final Context c){
		new AsyncTask<Void, Void, List<String>>(){
			
			@Override
			protected List<String> doInBackground(Void... arg0) {
				ArrayList<String> itemList = new ArrayList<String>();
				try {
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					// do not resolve external entities from the remote document
					try {
						xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
						xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (SAXException ignored) {
					}
					KeywordsXMLHandler myXMLHandler = new KeywordsXMLHandler();
					xr.setContentHandler(myXMLHandler);
					InputSource inStream = new InputSource( 
							(new URL(c.getString(R.string.inhome_keywork_filter))).openStream());
					xr.parse(inStream);
					itemList.addAll(myXMLHandler.getItemsList());
				} catch (ParserConfigurationException e) {
					Log.e(TAG, String.valueOf(e.getLocalizedMessage()));
				} catch (SAXException e) {
					Log.e(TAG, String.valueOf(e.getLocalizedMessage()));
				} catch (MalformedURLException e) {
					Log.e(TAG, String.valueOf(e.getLocalizedMessage()));
				} catch (IOException e) {
					Log.e(TAG, String.valueOf(e.getLocalizedMessage()));
				}
				// An empty list is turned into null so onPostExecute leaves the stored keywords
				// unchanged.
				return (itemList.size() > 0)?itemList:null;
			}
			@Override
			protected void onPostExecute(List<String> result) {
				super.onPostExecute(result);
				if (result!= null && result.size() > 0) {
					System.err.println(String.valueOf(result));
					AppSession session = new AppSession(c);
		    		// Example: keywords a, b and c are stored as "a,b,c".
		    		session.Set_key(session.Player_SearchFilter_keywords, 
		    				StringUtils.join(result, ","));
				}
			}}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	
	/**
	 * Compares className with the fully qualified class name of each running service the
	 * ActivityManager reports, stopping at the first match.
	 */
	public boolean ServiceRunningStatus(Context context,String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean result =  false;
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
        if (className.equals(service.service.getClassName())) {
        	result =  true;
        	break;
            }
        }
        return result;
    }
	
	/**
	 * Function to convert milliseconds time to Timer Format
	 * Minutes:Seconds
	 * */
	public static final String milliSecondsToTimer(long milliseconds){
		String finalTimerString = "";
		// Convert total duration into time
		long minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds);
		// Minutes are not wrapped into hours: 3,725,000 ms gives 62 minutes and 5 seconds,
		// formatted as "62:05".
		long seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds)
				- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds));	
		finalTimerString = String.format(Locale.getDefault(), "%02d:%02d",minutes,seconds);
		// return timer string
		return finalTimerString;
	}
	
	 /**
     * Function to get Progress percentage
     * @param currentDuration
     * @param totalDuration
     * */
	public static final int getProgressPercentage(long currentDuration, long totalDuration){
		Double percentage = 0.0;
		// Both values are cut to whole seconds first: 45,500 of 180,000 ms gives 45/180, so 25.
		long currentSeconds = (int) (currentDuration / 1000);
		long totalSeconds = (int) (totalDuration / 1000);
		// calculating percentage
		percentage =(((double)currentSeconds)/totalSeconds)*100;
		// return percentage
		return percentage.intValue();
	}
	
    /**
     * Function to change progress to timer
     * @param progress - 
     * @param totalDuration
     * returns current duration in milliseconds
     * */
	public static final int progressToTimer(int progress, int totalDuration) {
		   int currentDuration = 0;
		   // The total is cut to whole seconds before scaling, so the result is always a multiple
		   // of 1000.
		   totalDuration = totalDuration / 1000;
		   // Example: progress 25 with a total of 185,400 ms gives 185 s, 46.25 truncated to 46,
		   // returned as 46,000 ms.
		   currentDuration = (int) ((((double)progress) / 100) * totalDuration);
		   // return current duration in milliseconds
		   return currentDuration * 1000;
	}
     
	public static final String milliSecondsTodifferences(String dateText) throws ParseException {
		String differences = "";
		String format = "EEE MMM d HH:mm:ss z yyyy";
		// The pattern and the default locale must match the text, or parse throws ParseException
		// to the caller.
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
		Date date = sdf.parse(dateText);
		long milli  = new Date().getTime() - date.getTime();
		// Months are counted as 30-day blocks: 75 days gives "02 Months ago".
		if (TimeUnit.MILLISECONDS.toDays(milli) > 30) {
			differences = String.format(Locale.getDefault(),"%02d Months ago", 
					TimeUnit.MILLISECONDS.toDays(milli)/30);
		}else if (TimeUnit.MILLISECONDS.toDays(milli) > 0 ) {
			differences = String.format(Locale.getDefault(),"%02d days ago", 
					TimeUnit.MILLISECONDS.toDays(milli));
		}else if (TimeUnit.MILLISECONDS.toMinutes(milli) < 60 ) {
			differences = String.format(Locale.getDefault(),"%02d minutes ago",
					TimeUnit.MILLISECONDS.toMinutes(milli));
		}else if (TimeUnit.MILLISECONDS.toHours(milli) < 24 ) {
			differences = String.format(Locale.getDefault(),"%02d hours ago", 
					TimeUnit.MILLISECONDS.toHours(milli));
		}else{
			format = "MMM d yy";
			differences = DateFormat.format(format, date).toString();
		}	
		return differences;
	}
	
	
	/**
	 * Returns false for a null context, and true as soon as any network the ConnectivityManager
	 * lists reports itself connected.
	 */
	public boolean isNetworkConnected(final Context context) {
		boolean outcome = false;
		if (context != null) {
		 ConnectivityManager cm =
			 (ConnectivityManager) 
			 context.getSystemService(Context.CONNECTIVITY_SERVICE);
		 NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
		 for (NetworkInfo tempNetworkInfo : networkInfos) {
			 if (tempNetworkInfo.isConnected()) {
			 outcome = true;
			 break;
			 }
		 }	
		}
		return outcome;
	}
	
	/**
	 * The button's empty handler simply lets the dialog close; c has to be able to host a window,
	 * such as an Activity.
	 */
	public void showdialogs(Context c,String msg){
		new AlertDialog.Builder(c)		
    	.setMessage(msg)
    	.setNeutralButton(" Ok ", new DialogInterface.OnClickListener() {					
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.create()
		.show();
	}
	
	/**
	 * Same single-button dialog, with the caller deciding what the button does.
	 */
	public void showdialogs(Context c,String msg, DialogInterface.OnClickListener listener){
		new AlertDialog.Builder(c)		
    	.setMessage(msg)
    	.setNeutralButton(" Ok ", listener)
		.create()
		.show();
	}
	
	/**
	 * Two-button dialog whose positive button is labelled for network settings; both actions come
	 * from the caller.
	 */
	public void showdialogs(Context c,String msg,
			DialogInterface.OnClickListener positivelistener,DialogInterface.OnClickListener negativelistener){
		new AlertDialog.Builder(c)		
    	.setMessage(msg)
    	.setPositiveButton(" Network Settings " , positivelistener)
    	.setNegativeButton("Cancel",negativelistener)
		.create()
		.show();
	}
	
	/**
	 * Returns the column width as the screen width divided by the grid column count, e.g. 1080 px
	 * over 3 columns gives 360.
	 */
	@SuppressLint("NewApi")
	    public int Size(Context context)
	    {
	        Resources resources = context.getResources();
	        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	        int intScreenSize;
	        // The Point-based size call exists only from this API level; older devices use the
	        // older width getter.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
	        {
	            Point size = new Point();
	            windowManager.getDefaultDisplay().getSize(size);
	            intScreenSize = size.x;
	        }
	        else
	        {
	            intScreenSize = windowManager.getDefaultDisplay().getWidth();
	        }
	        int columns = resources.getInteger(R.integer.grid_num_columns);
	        // The division is integer, so the remainder is dropped before round sees it: 1080 over
	        // 7 columns gives 154.
	        int columnWidth = Math.round(intScreenSize / columns);
	        return columnWidth;
	    }
	
	/**
	 * Shows a minute picker and, when the dialog closes, schedules a broadcast to the player after
	 * the chosen number of minutes.
	 */
	@SuppressLint("NewApi")
	public void SleepTimer(final Context c) {
		final AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
		final Intent serviceintent = new Intent("musicplayerpro_action_for_my_player_service");
		serviceintent.putExtra("musicplayerpro_my_play_service_flag", StaticVariable.FLAG_INITIAL_STATE);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls, so cancel
		// below clears any timer set earlier.
		final PendingIntent resultPendingIntent = PendingIntent.getBroadcast(c,
	            0, serviceintent, PendingIntent.FLAG_UPDATE_CURRENT);
		final Dialog alert = new Dialog(c);
		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alert.setContentView(R.layout.dialog_timer);
		final SeekBar bar = (SeekBar)alert.findViewById(R.id.seekbar_timer);
		final TextView message = (TextView) alert.findViewById(R.id.message);
		// The label is updated only when the user releases the slider, not while it moves.
		message.setText("Stop music after : 1 minutes");
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekbar) {
				message.setText("Stop music after : "+seekbar.getProgress()+" minutes");
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
		alert.setCanceledOnTouchOutside(true);
		alert.show();
		// Any dismissal, including a touch outside, schedules the alarm; a progress of 0 sets it
		// for the current time.
		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {				
			@Override
			public void onDismiss(DialogInterface dialog) {
				System.out.println("min " + bar.getProgress());
				// Cancelling first replaces the earlier timer instead of keeping two.
				am.cancel(resultPendingIntent); 
				Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.MINUTE, bar.getProgress());
				// From KitKat plain set may be delayed or batched, so setExact is used to fire at
				// the chosen minute.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), resultPendingIntent);
				}else{
					am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), resultPendingIntent);
				}
			}
		});
		
	}
	  
	    
}
