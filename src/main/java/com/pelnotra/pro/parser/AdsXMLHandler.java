package com.pelnotra.pro.parser;

import com.pelnotra.pro.model.AdsObj;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the ads feed:
 * <ads><ad><title/><message/><icon/><link/></ad>...</ads>
 * Names are matched on qName, as the parser is not namespace-aware.
 */
public class AdsXMLHandler extends DefaultHandler {
	private List<AdsObj> itemList = new ArrayList<AdsObj>();
	private AdsObj item = null;
	private Boolean currentElement = false;
	private String currentValue = "";

	public List<AdsObj> getItemsList() {
		return itemList;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		currentElement = true;
		currentValue = "";
		if (qName.equals("ad"))
			item = new AdsObj();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		currentElement = false;
		if (qName.equals("title"))
			item.setTitle_id(currentValue.trim());
		else if (qName.equals("message"))
			item.setMessage_id(currentValue.trim());
		else if (qName.equals("icon"))
			item.setIcon_id(currentValue.trim());
		else if (qName.equals("link"))
			item.setLink_id(currentValue.trim());
		else if (qName.equals("ad")) {
			itemList.add(item);
			item = null;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (currentElement) {
			currentValue = currentValue + new String(ch, start, length);
		}
	}

}
