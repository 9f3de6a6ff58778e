/*
 * SAX callback handler that turns Record elements into song objects of three subclasses and
 * collects them. startElement picks the subclass from the Record's sourceType attribute.
 * characters gathers the current element's text, and endElement copies that text into the current
 * object by tag name. A record is listed only when its closing Record tag arrives and its cached
 * file exists and is longer than 100 bytes. getItemsList returns the accumulated list.
 */
package com.pelnotra.pro.parser;

import android.content.Context;

import com.pelnotra.pro.model.JamendoObj;
import com.pelnotra.pro.model.SongsObj;
import com.pelnotra.pro.model.SoundCloudObj;
import com.pelnotra.pro.model._4sharedObj;
import com.pelnotra.pro.utils.FileCache;

import java.io.File;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SoundCloudXMLHandler extends DefaultHandler {
	/**
	 * The same list instance is returned by getItemsList, so it is complete only after parsing
	 * ends.
	 */
	private ArrayList<SongsObj> itemList = new ArrayList<SongsObj>();
	private SongsObj item = null;
	/**
	 * Set on every start tag and cleared on every end tag, so whitespace between a child's end tag
	 * and the next start tag is not appended.
	 */
	private Boolean currentElement = false;
	private String currentValue = "";
	private FileCache fileCache;

	public SoundCloudXMLHandler(Context c) {
		fileCache = new FileCache(c);
	}

	public ArrayList<SongsObj> getItemsList() {
		return itemList;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		currentElement = true;
		// Reset per element so each field receives only its own text.
		currentValue = "";
		
		// create the root elements
		if (localName.equals("Record")) {
			// a record of no known source type is skipped
			item = null;
			System.err.println("attributes +" + attributes.getLength());
			 if (attributes.getLength() > 0) {
				 if(attributes.getValue("sourceType").equalsIgnoreCase("jamendo")){
					 System.err.println(" jamendo object created");
					 item = new JamendoObj();					 
				 }else if(attributes.getValue("sourceType").equalsIgnoreCase("4shared")){
					 System.err.println(" 4shared object created");
					 item = new _4sharedObj();					
				}else if(attributes.getValue("sourceType").equalsIgnoreCase("soundcloud")){
					System.err.println(" soundcloud object created");
					item = new SoundCloudObj();					
				}				
			 }
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		currentElement = false;
		System.err.println("localName "+localName+"=====currentValue "+currentValue);
		// Children of a record with no recognised source type, and elements before the first
		// Record, are ignored while item is null.
		if (item == null)
			return;
		if (localName.equalsIgnoreCase("song_id"))
			item.set_songid(currentValue);
		else if (localName.equalsIgnoreCase("_data"))
			item.set_data(currentValue);
		else if (localName.equalsIgnoreCase("title"))
			item.setTitle(currentValue);
		else if (localName.equalsIgnoreCase("duration"))
			item.setDuration(Long.parseLong(currentValue));
		else if (localName.equalsIgnoreCase("downloadedFlag"))
			item.setDownloadedFlag(Integer.parseInt(currentValue));
		else if (localName.equalsIgnoreCase("_size"))
			item.set_size(Integer.parseInt(currentValue));
		
		// The shared tags are applied above; genre, artwork_url and the JamendoObj-only fields are
		// set here through the concrete subclass.
		if(item instanceof SoundCloudObj){
			SoundCloudObj soundCloud = (SoundCloudObj) item;
			if (localName.equalsIgnoreCase("genre"))
				soundCloud.setGenre(currentValue);
			else if (localName.equalsIgnoreCase("artwork_url"))
				soundCloud.setArtwork_url(currentValue);
			
		}else if(item instanceof _4sharedObj){
			_4sharedObj _4shared = (_4sharedObj) item;
			if (localName.equalsIgnoreCase("genre"))
				_4shared.setGenre(currentValue);
			else if (localName.equalsIgnoreCase("artwork_url"))
				_4shared.setArtwork_url(currentValue);
			
		}else if(item instanceof JamendoObj){
			JamendoObj jamendo = (JamendoObj) item;
			if (localName.equalsIgnoreCase("genre"))
				jamendo.setGenre(currentValue);
			else if (localName.equalsIgnoreCase("artwork_url"))
				jamendo.setArtwork_url(currentValue);
			else if (localName.equalsIgnoreCase("position"))
				jamendo.setPosition(Integer.parseInt(currentValue));
			else if (localName.equalsIgnoreCase("streaming_url"))
				jamendo.setStreaming_url(currentValue);
			
		}
		
		

		// add it to the list
		if (localName.equalsIgnoreCase("Record")){
			// Example: a cached file of 100 bytes drops the record, while one of 101 bytes keeps
			// it.
			File f = fileCache.getFile(item);
			if(f.exists() && f.length() > 100)
				itemList.add(item);
		}

	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (currentElement) {
			// Appends rather than assigns because the parser may deliver one element's text in
			// several chunks.
			currentValue = currentValue + new String(ch, start, length);
		}
	}

}
