/*
 * Collects News entries from a SAX parse of a feed document into the list given to the
 * constructor. startElement and endElement raise and lower one flag per known tag. characters
 * appends text to the buffer of whichever field flag is set inside an item. Closing an item turns
 * the five buffers into a News and starts fresh buffers for the next one.
 */
package de.welnozo.android.xml;

import de.welnozo.android.entity.News;
import de.welnozo.android.util.Helper;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FeedContentHandler extends DefaultHandler {

	/**
	 * Owned by the caller; each closed VEBUitem appends one entry, so entries arrive in document
	 * order.
	 */
	private List<News> newsList;
	
	/**
	 * These buffers fill across several characters calls, since a parser may split one text node
	 * into pieces.
	 */
	private StringBuilder title = new StringBuilder();
	private StringBuilder link = new StringBuilder();
	private StringBuilder description = new StringBuilder();
	private StringBuilder date = new StringBuilder();
	private StringBuilder origText = new StringBuilder();

	private boolean inFeeds = false;
	private boolean inVebuItem = false;
	private boolean inVebuTitle = false;
	private boolean inVebuLink = false;
	private boolean inVebuDesc = false;
	private boolean inVebuDate = false;
	private boolean inVebuOrig = false;

	// Constructor sets list of news
	public FeedContentHandler(List<News> newsList) {
		super();
		this.newsList = newsList;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes atts) throws SAXException {
		// Tags are matched by localName, so the parser has to report local names; a tag not listed
		// here leaves every flag unchanged.
		super.startElement(uri, localName, name, atts);
		
		// Possible tags when parsing
		if (localName.equals("feeds")) {
			inFeeds = true;
		} else if (localName.equals("VEBUitem")) {
			inVebuItem = true;
		} else if (localName.equals("VEBUtitle")) {
			inVebuTitle = true;
		} else if (localName.equals("VEBUlink")) {
			inVebuLink = true;
		} else if (localName.equals("VEBUdesc")) {
			inVebuDesc = true;
		} else if (localName.equals("VEBUdate")) {
			inVebuDate = true;
		} else if (localName.equals("VEBUorig")) {
			inVebuOrig = true;
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		
		if (localName.equals("feeds")) {
			inFeeds = false;
		} else if (localName.equals("VEBUitem")) {
			// If this part ends, everything has been parsed and so a new news 
			// is created and added to the returning list
			inVebuItem = false;
			// The date text is converted by Helper before the entry is built; the other four
			// fields go in as read, and a missing child yields an empty string.
			String dateString = Helper.getDateFromSecondString(date.toString());
			News news = new News(title.toString(), link.toString(),
					description.toString(), dateString, origText.toString());
			newsList.add(news);

			// Fresh buffers keep one item's text from leaking into the next item.
			title = new StringBuilder();
			link = new StringBuilder();
			description = new StringBuilder();
			date = new StringBuilder();
			origText = new StringBuilder();
		} else if (localName.equals("VEBUtitle")) {
			inVebuTitle = false;
		} else if (localName.equals("VEBUlink")) {
			inVebuLink = false;
		} else if (localName.equals("VEBUdesc")) {
			inVebuDesc = false;
		} else if (localName.equals("VEBUdate")) {
			inVebuDate = false;
		} else if (localName.equals("VEBUorig")) {
			inVebuOrig = false;
		}
	}

	// This method is called for all parts of a single xml
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		String text = new String(ch, start, length);
		// Text outside an item, or inside an item but outside the five fields, is dropped; if
		// flags overlap, the first match in this order wins, so title beats link.
		if (inVebuItem) {
			if (inVebuTitle) {
				title.append(text);
			} else if (inVebuLink) {
				link.append(text);
			} else if (inVebuDesc) {
				description.append(text);
			} else if (inVebuDate) {
				date.append(text);
			} else if (inVebuOrig) {
				origText.append(text);
			}
		}
	}
}
