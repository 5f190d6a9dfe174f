package de.welnozo.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.AndroidHttpClient;

import com.actionbarsherlock.view.MenuItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * Static helpers shared across the app. fetchUrl sends every request through the single httpClient
 * instance.
 */
public class Helper {

	public static AndroidHttpClient httpClient = AndroidHttpClient
			.newInstance("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_2) AppleWebKit/537.32 (KHTML, like Gecko) Chrome/27.0.1423.0 Safari/537.32");

	public static MenuItem searchItem;

	/**
	 * A smart string shortener. If the string is longer than maxLength, it is cut to maxLength, then back to its last
	 * space, and "..." is appended if addDotsAtEnd is set.
	 */
	public static String smartStringShortener(String s, int maxLength, boolean addDotsAtEnd) {
		// A null string, or one no longer than maxLength, is returned unchanged. Example: "Green
		// Leaf Cafe" with 12 is cut to "Green Leaf C", then to "Green Leaf", plus "..." if
		// requested. When the cut part has no space, the hard cut is kept.
		if (s != null && s.length() > maxLength) {
			s = s.substring(0, maxLength);
			int lastSpace = s.lastIndexOf(" ");
			if (lastSpace != -1) {
				s = s.substring(0, lastSpace);
			}
			if (addDotsAtEnd) {
				s += "...";
			}
		}
		return s;
	}

	/**
	 * Return a formatted date string on the basis of seconds.
	 * 
	 * @param seconds
	 *            The seconds as a string.
	 * @return The formatted date String.
	 */
	public static String getDateFromSecondString(String seconds) {
		// Input is seconds since the epoch; for example, "86400" becomes 86400000 ms. Non-numeric
		// input throws NumberFormatException. The output uses the device's locale and time zone.
		long milliSeconds = Long.valueOf(seconds) * 1000;
		Date date = new Date(milliSeconds);
		return SimpleDateFormat.getDateInstance().format(date);
	}

	/**
	 * Replaces some HTML entities with the characters they stand for.
	 * 
	 * @param html
	 *            The input html string.
	 * @return The converted html string.
	 */
	public static String replaceHtmlCharacters(String html) {
		if (html == null) {
			return "";
		}

		// "&amp;" is replaced after the other entities, so "&amp;auml;" becomes "&auml;" and not
		// "ä".
		html = html.replace("&#39;", "'");
		html = html.replace("&auml;", "\u00e4");
		html = html.replace("&ouml;", "\u00f6");
		html = html.replace("&uuml;", "\u00fc");
		html = html.replace("&Auml;", "\u00C4");
		html = html.replace("&Ouml;", "\u00D6");
		html = html.replace("&Uuml;", "\u00DC");
		html = html.replace("&amp;", "&");
		html = html.replace("&#039;", "'");

		return html;
	}

	/**
	 * 
	 * @param day
	 *            The day of the week.
	 * @param closedDays
	 *            The string listing the days the restaurant is closed.
	 * @return {@code true} if the restaurant is open on that day.
	 */
	public static boolean isRestaurantOpenOnWeekday(int day, String closedDays) {
		// Day numbering matches Calendar.DAY_OF_WEEK, with 1 as Sunday and 7 as Saturday. Returns
		// true when that day's two-letter code is absent from closedDays, and also for any day
		// outside 1 to 7. closedDays must not be null.
		boolean open = true;

		switch (day) {
			case 1:
				open = !closedDays.contains("SU");
				break;
			case 2:
				open = !closedDays.contains("MO");
				break;
			case 3:
				open = !closedDays.contains("TU");
				break;
			case 4:
				open = !closedDays.contains("WE");
				break;
			case 5:
				open = !closedDays.contains("TH");
				break;
			case 6:
				open = !closedDays.contains("FR");
				break;
			case 7:
				open = !closedDays.contains("SA");
				break;
			default:
				open = true;
		}

		return open;
	}

	/**
	 * Helper function to fetch data from the web.
	 * 
	 * @param url
	 *            The appropriate url to fetch.
	 * @param charSet
	 *            The name of the charset to decode the response with.
	 * @return The data fetched from the url, or an empty string on failure.
	 */
	public static String fetchUrl(String url, String charSet) {
		// Blocking network call; callers run it off the UI thread. Lines are joined without
		// separators, so line breaks in the response are lost.
		HttpGet httpGet = new HttpGet(url);
		AndroidHttpClient.modifyRequestToAcceptGzipResponse(httpGet);
		try {
			HttpResponse response = Helper.httpClient.execute(httpGet);
			InputStream is = AndroidHttpClient.getUngzippedContent(response.getEntity());
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, charSet));
			StringBuilder sb = new StringBuilder();

			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();

			return sb.toString();
		} catch (IOException e) {
			// releases the connection of the shared client that a broken read still holds
			httpGet.abort();
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Checks if the phone is online or currently connecting to the network.
	 * 
	 * @param appContext
	 *            The applications context.
	 * @return {@code true} if the network is online or connecting.
	 */
	public static boolean isOnline(Context appContext) {
		ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// Also true while a connection is still being set up, so a following request can still
		// fail.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}

		return false;
	}
}
