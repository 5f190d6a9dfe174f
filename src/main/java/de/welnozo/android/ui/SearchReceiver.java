/*
 * Declares a callback that hands a search query string to its implementer.
 */
package de.welnozo.android.ui;

public interface SearchReceiver {
	public void searchReceived(String query);
}
