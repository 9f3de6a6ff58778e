package com.pelnotra.pro.parser;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the search filter keywords feed:
 * <keywords><keyword>word</keyword>...</keywords>
 * Names are matched on qName, as the parser is not namespace-aware.
 */
public class KeywordsXMLHandler extends DefaultHandler {
	private List<String> itemList = new ArrayList<String>();
	private Boolean currentElement = false;
	private String currentValue = "";

	public List<String> getItemsList() {
		return itemList;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		currentElement = true;
		currentValue = "";
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		currentElement = false;
		if (qName.equals("keyword"))
			itemList.add(currentValue.trim());
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (currentElement) {
			currentValue = currentValue + new String(ch, start, length);
		}
	}

}
