package de.welnozo.android.xml;

import de.welnozo.android.entity.Quote;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Fills the single Quote given to the constructor. Each field is written to it as soon as its
 * closing tag is seen.
 */
public class QuoteContentHandler extends DefaultHandler {

	private Quote quote;

	private int quoteId;
	/**
	 * These builders are never reset, so each one holds all text seen for its element during the
	 * parse.
	 */
	private StringBuilder quoteText = new StringBuilder();
	private StringBuilder quoteSource = new StringBuilder();
	private StringBuilder quoteAuthorName = new StringBuilder();
	private StringBuilder quoteAuthorForename = new StringBuilder();
	private StringBuilder quoteAutherDetails = new StringBuilder();

	private boolean inQuotes = false;
	private boolean inQuote = false;
	private boolean inQuoteId = false;
	private boolean inQuoteText = false;
	private boolean inQuoteSource = false;
	private boolean inQuoteAuthorName = false;
	private boolean inQuoteAuthorForename = false;
	private boolean inQuoteAuthorDetails = false;

	// Constructor sets the quote to be filled
	public QuoteContentHandler(Quote quote) {
		super();
		this.quote = quote;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	/**
	 * Tags are matched on localName, so the SAX parser must be namespace-aware. Otherwise
	 * localName may be empty and nothing is recorded.
	 */
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes atts) throws SAXException {
		super.startElement(uri, localName, name, atts);

		// Possible tags when parsing
		if (localName.equals("quotes")) {
			inQuotes = true;
		} else if (localName.equals("quote")) {
			inQuote = true;
		} else if (localName.equals("quoteID")) {
			inQuoteId = true;
		} else if (localName.equals("quoteText")) {
			inQuoteText = true;
		} else if (localName.equals("quoteSource")) {
			inQuoteSource = true;
		} else if (localName.equals("authorName")) {
			inQuoteAuthorName = true;
		} else if (localName.equals("authorForename")) {
			inQuoteAuthorForename = true;
		} else if (localName.equals("authorDetails")) {
			inQuoteAuthorDetails = true;
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);

		// End tags only clear flags or copy collected text. A field whose element never appears
		// keeps whatever the Quote already held.
		if (localName.equals("quotes")) {
			inQuotes = false;
		} else if (localName.equals("quote")) {
			inQuote = false;
		} else if (localName.equals("quoteID")) {
			// If the id element has no text, quoteId stays 0 and that 0 is still set on the quote.
			inQuoteId = false;

			// When quote id is finished, set it to quote
			quote.setId(quoteId);
		} else if (localName.equals("quoteText")) {
			inQuoteText = false;

			// When quote text is finished, set it to quote
			quote.setQuoteText(quoteText.toString());
		} else if (localName.equals("quoteSource")) {
			inQuoteSource = false;

			// When quote source is finished, set it to quote
			quote.setQuoteSource(quoteSource.toString());
		} else if (localName.equals("authorName")) {
			inQuoteAuthorName = false;

			// When quote author name is finished, set it to quote
			quote.setQuoteAuthorName(quoteAuthorName.toString());
		} else if (localName.equals("authorForename")) {
			inQuoteAuthorForename = false;

			// When quote author forename is finished, set it to quote
			quote.setQuoteAuthorForename(quoteAuthorForename.toString());
		} else if (localName.equals("authorDetails")) {
			inQuoteAuthorDetails = false;

			// When quote author details is finished, set it to quote
			quote.setQuoteAutherDetails(quoteAutherDetails.toString());
		}
	}

	// This method is called for all parts of a single xml
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		String text = new String(ch, start, length);
		// Text is taken only inside a quote element. Text under quotes but outside quote is
		// skipped.
		if (inQuote) {
			// Integer.valueOf throws NumberFormatException on non-numeric or whitespace-padded
			// text, which aborts the parse. The id text may come in several calls, so each call
			// appends its digits to those read before.
			if (inQuoteId) {
				// Text is parsed as the quote id
				quoteId = Integer.valueOf(quoteId + text);
			} else if (inQuoteText) {
				// Text is appended to corresponding variable
				quoteText.append(text);
			} else if (inQuoteSource) {
				// Text is appended to corresponding variable
				quoteSource.append(text);
			} else if (inQuoteAuthorName) {
				// Text is appended to corresponding variable
				quoteAuthorName.append(text);
			} else if (inQuoteAuthorForename) {
				// Text is appended to corresponding variable
				quoteAuthorForename.append(text);
			} else if (inQuoteAuthorDetails) {
				// Text is appended to corresponding variable
				quoteAutherDetails.append(text);
			}
		}
	}
}
