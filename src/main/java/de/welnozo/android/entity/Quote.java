/*
 * Plain data holder for a quotation with id, text, source and author fields. equals and hashCode
 * use the same six fields and handle nulls, so two quotes are equal only when every field matches,
 * and equal quotes hash alike in hash-based collections. Some getters return an empty string for
 * null, while others return the stored value as it is.
 */
package de.welnozo.android.entity;

public class Quote {

	private int id;
	private String quoteText;
	private String quoteSource;
	private String quoteAuthorName;
	private String quoteAuthorForename;
	private String quoteAutherDetails;

	/**
	 * Leaves every field at its default: id 0 and all strings null.
	 */
	public Quote() {

	}

	public Quote(int id, String quoteText, String quoteSource,
			String quoteAuthorName, String quoteAuthorForename,
			String quoteAutherDetails) {
		this.id = id;
		this.quoteText = quoteText;
		this.quoteSource = quoteSource;
		this.quoteAuthorName = quoteAuthorName;
		this.quoteAuthorForename = quoteAuthorForename;
		this.quoteAutherDetails = quoteAutherDetails;
	}

	@Override
	public int hashCode() {
		// Uses the standard multiplier of 31, starting at 1 and folding in the id and then each
		// string in turn. A null string adds 0.
		final int prime = 31;
		int result = 1;
		result = prime * result + id;
		result = prime
				* result
				+ ((quoteAutherDetails == null) ? 0 : quoteAutherDetails
						.hashCode());
		result = prime
				* result
				+ ((quoteAuthorForename == null) ? 0 : quoteAuthorForename
						.hashCode());
		result = prime * result
				+ ((quoteAuthorName == null) ? 0 : quoteAuthorName.hashCode());
		result = prime * result
				+ ((quoteSource == null) ? 0 : quoteSource.hashCode());
		result = prime * result
				+ ((quoteText == null) ? 0 : quoteText.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares exact classes, so an instance of a subclass never equals a plain Quote even
		// when all fields match.
		if (getClass() != obj.getClass())
			return false;
		Quote other = (Quote) obj;
		if (id != other.id)
			return false;
		if (quoteAutherDetails == null) {
			if (other.quoteAutherDetails != null)
				return false;
		} else if (!quoteAutherDetails.equals(other.quoteAutherDetails))
			return false;
		if (quoteAuthorForename == null) {
			if (other.quoteAuthorForename != null)
				return false;
		} else if (!quoteAuthorForename.equals(other.quoteAuthorForename))
			return false;
		if (quoteAuthorName == null) {
			if (other.quoteAuthorName != null)
				return false;
		} else if (!quoteAuthorName.equals(other.quoteAuthorName))
			return false;
		if (quoteSource == null) {
			if (other.quoteSource != null)
				return false;
		} else if (!quoteSource.equals(other.quoteSource))
			return false;
		if (quoteText == null) {
			if (other.quoteText != null)
				return false;
		} else if (!quoteText.equals(other.quoteText))
			return false;
		return true;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getQuoteText() {
		return quoteText;
	}

	public void setQuoteText(String quoteText) {
		this.quoteText = quoteText;
	}

	public String getQuoteSource() {
		return quoteSource;
	}

	public void setQuoteSource(String quoteSource) {
		this.quoteSource = quoteSource;
	}

	/**
	 * Returns "" instead of null so callers can concatenate without checks. The field itself may
	 * still be null, and equals and hashCode treat null as different from "".
	 */
	public String getQuoteAuthorName() {
		return quoteAuthorName != null ? quoteAuthorName : "";
	}

	public void setQuoteAuthorName(String quoteAuthorName) {
		this.quoteAuthorName = quoteAuthorName;
	}

	public String getQuoteAuthorForename() {
		return quoteAuthorForename != null ? quoteAuthorForename : "";
	}

	public void setQuoteAuthorForename(String quoteAuthorForename) {
		this.quoteAuthorForename = quoteAuthorForename;
	}

	/**
	 * Unlike the name getters, this returns null when the field is unset.
	 */
	public String getQuoteAutherDetails() {
		return quoteAutherDetails;
	}

	public void setQuoteAutherDetails(String quoteAutherDetails) {
		this.quoteAutherDetails = quoteAutherDetails;
	}

	/**
	 * Always inserts the separating space, so a missing forename with name "X" gives " X", and
	 * both missing gives " ".
	 */
	public String getAuthorCompleteName() {
		return new StringBuilder(quoteAuthorForename == null ? "" : quoteAuthorForename)
				.append(" ").append(quoteAuthorName == null ? "" : quoteAuthorName).toString();
	}
}
