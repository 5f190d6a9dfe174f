/*
 * Shows the app's start screen: four buttons that swap in the news, restaurant, FAQ and info
 * pages, plus a quote panel. onCreateView binds the views and calls initQuote. initQuote either
 * starts GetQuoteTask or rebuilds the last quote from the default SharedPreferences. GetQuoteTask
 * fetches an XML document on a background thread and parses it into a Quote. Its onPostExecute
 * shows that quote through setQuote and stores its five fields under the LAST_QUOTE_* keys, which
 * the offline path and a failed download read back. setQuote needs the views that onCreateView
 * binds, so it must not run before that.
 */
package de.welnozo.android.ui;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import de.welnozo.android.R;
import de.welnozo.android.entity.Quote;
import de.welnozo.android.util.Helper;
import de.welnozo.android.xml.QuoteContentHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class DashboardFragment extends SherlockFragment{

	private static final String TAG = "DashboardFragment";
	
	/**
	 * Preference keys for the last quote shown. They are written in onPostExecute after a
	 * successful download and read back when offline or when a download fails.
	 */
	private static final String LAST_QUOTE_AUTHOR_NAME = "LAST_QUOTE_AUTHOR_NAME";
	private static final String LAST_QUOTE_AUTHOR_FORENAME = "LAST_QUOTE_AUTHOR_FORENAME";
	private static final String LAST_QUOTE_AUTHOR_DETAILS = "LAST_QUOTE_AUTHOR_DETAILS";
	private static final String LAST_QUOTE_TEXT = "LAST_QUOTE_TEXT";
	private static final String LAST_QUOTE_SOURCE = "LAST_QUOTE_SOURCE";
	
	
	private ProgressBar progressBar;
	
	private TextView quoteAuthor_tv;
	private TextView quoteText_tv;
	private LinearLayout quoteLayout;
	/**
	 * Quote shown in the panel. It is assigned only on the offline path of initQuote; a downloaded
	 * quote goes to setQuote without being stored here. So this stays null after a download, and a
	 * later initQuote call downloads again.
	 */
	private Quote quote;
	private SharedPreferences sharedPreferences;
	
	private String quoteAuthor;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_dashboard, null, false);
		
		quoteAuthor_tv = (TextView) root.findViewById(R.id.quote_author_tv);
		quoteText_tv = (TextView) root.findViewById(R.id.quote_text_tv);
		quoteLayout = (LinearLayout) root.findViewById(R.id.dashboard_quote_layout);
		progressBar = (ProgressBar) root.findViewById(R.id.quote_progressbar);
		// Must be set before initQuote below, since the offline path reads from it.
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getSherlockActivity());
		
		
		// Needed so the framework calls onCreateOptionsMenu for this fragment.
		setHasOptionsMenu(true);
		
		initQuote();
		
		
		// The dashboard is the top page, so the up arrow is hidden; some of the pages it opens
		// turn it on again.
		getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		
		root.findViewById(R.id.home_btn_news).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				setNextFragment(new NewsFragment(), "newsFragment");
			}
		});
		
		
		root.findViewById(R.id.home_btn_restaurants).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				setNextFragment(new RestaurantFragment(), "restaurantFragment");				
			}
		});
		
		root.findViewById(R.id.home_btn_faq).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				setNextFragment(new FaqFragment(), "faqFragment");				
			}
		});
		
		root.findViewById(R.id.home_btn_about).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				setNextFragment(InfoFragment.getInstance(), "infoFragment");				
			}
		});
		
		getSherlockActivity().getSupportActionBar().setTitle(getString(R.string.app_name));
		

		return root;
	}
	
	/**
	 * Swaps this fragment for the given one in fragment_root_container with a fade, and records
	 * the step on the back stack so Back restores the dashboard. Any transactions already queued
	 * are run before this one is committed.
	 */
	private void setNextFragment(Fragment fragment, String fragmentTag) {
		FragmentTransaction ft = getSherlockActivity().getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		ft.remove(this);
		ft.add(R.id.fragment_root_container, fragment, fragmentTag);
		ft.addToBackStack(null);
		getSherlockActivity().getSupportFragmentManager().executePendingTransactions();
		
		ft.commit();
	}
	
	
	
	/**
	 * Offline, each missing preference falls back to an empty string. The text falls back to a
	 * fixed message saying an internet connection is required, so a first start without network
	 * shows that message with an empty author.
	 */
	public void initQuote() {
		
		// do not download quote if already downloaded
		if(quote == null) {
			if(Helper.isOnline(getSherlockActivity())) {
				new GetQuoteTask().execute();
			} else {
				String lastQuoteAuthorName = sharedPreferences.getString(LAST_QUOTE_AUTHOR_NAME, "");
				String lastQuoteAuthorForename = sharedPreferences.getString(LAST_QUOTE_AUTHOR_FORENAME, "");
				String lastQuoteAuthorDetails = sharedPreferences.getString(LAST_QUOTE_AUTHOR_DETAILS, "");
				String lastQuoteText = sharedPreferences.getString(LAST_QUOTE_TEXT, "Zum Anzeigen der Zitate ist eine aktive Internetverbindung erforderlich.");
				String lastQuoteSource = sharedPreferences.getString(LAST_QUOTE_SOURCE, "");
				quote = new Quote(1, lastQuoteText, lastQuoteSource, lastQuoteAuthorName, lastQuoteAuthorForename, lastQuoteAuthorDetails);
				setQuote(quote);
				
			}
		}
		
		else {
			// reuse the already loaded quote
			setQuote(quote);
		}
		
	}
	
	
	/**
	 * Hides the progress bar that onPreExecute showed and fills both text views. It also makes the
	 * whole quote panel open a QuoteDialog for the given quote; calling it again replaces that
	 * listener.
	 */
	private void setQuote(Quote quote) {
		
		progressBar.setVisibility(View.GONE);
			
		quoteAuthor_tv.setText(quote.getAuthorCompleteName());
		quoteText_tv.setText(quote.getQuoteText());
		
		quoteLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new QuoteDialog(getSherlockActivity(), quote).show();
				
			}
		});
	}

	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.fragment_dashboard, menu);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;

	    // Only the about item is handled here, opening the same info page as the dashboard button;
	    // every other item goes to the superclass, whose result is returned.
	    switch (item.getItemId()) {
        	case R.id.menu_about:
        			 setNextFragment(InfoFragment.getInstance(), "infoFragment");
                     consumed = true;
                     break;

	        default:
	            consumed = super.onOptionsItemSelected(item);
	    }

	    return consumed;
	}
	

	
	/**
	 * Each execute call runs one download. onPreExecute and onPostExecute run on the UI thread and
	 * touch the fragment's views, while doInBackground does the network and parsing work.
	 */
	private class GetQuoteTask extends AsyncTask<Void, Void, Quote> {

		private final static String quoteUrl = "http://appdata.quotes.example/dailyQuote.xml";
		
		@Override
		protected void onPreExecute() {
			Log.d(TAG, "onPreExecute() entered");
			
			progressBar.setVisibility(View.VISIBLE);
		}
		
		
		@Override
		protected Quote doInBackground(Void... params) {
			Log.d(TAG, "doInBackground() entered");
			
			// Empty quote that QuoteContentHandler fills while parsing. It is returned as it
			// stands on every path, so a non-200 status or any caught exception yields an unfilled
			// quote.
			Quote quote = new Quote();
			
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(quoteUrl);

			
			try {							
				HttpResponse httpResponse = httpClient.execute(httpGet);
				if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					
					InputStream in = httpResponse.getEntity().getContent();
					SAXParserFactory spf = SAXParserFactory.newInstance();
					spf.setNamespaceAware(true);
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					// never resolve external entities of the downloaded document
					xr.setEntityResolver(new EntityResolver() {
						@Override
						public InputSource resolveEntity(String publicId, String systemId) {
							return new InputSource(new StringReader(""));
						}
					});
					QuoteContentHandler quoteContentHandler = new QuoteContentHandler(quote);
					xr.setContentHandler(quoteContentHandler);		
					
					InputSource is = new InputSource(in);
					// Makes the parser decode the response bytes as UTF-8 instead of detecting the
					// encoding from the document.
					is.setEncoding("UTF-8");
					
					xr.parse(is);
				}
				
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				
			} catch (IOException e) {
				e.printStackTrace();
				
			} catch (ParserConfigurationException e) {
				e.printStackTrace();

			} catch (SAXException e) {
				e.printStackTrace();
			} finally {
				// closes the response stream and the connection on every path
				httpClient.getConnectionManager().shutdown();
			}
			
			return quote;
		}
		
		

		@Override
		protected void onPostExecute(Quote q) {
			Log.d(TAG, "onPostExecute() entered");
			// A failed download leaves the text unset: the last saved quote is shown and kept.
			if (q.getQuoteText() == null) {
				// Uses the same fallback values as the offline path of initQuote, so a failed
				// download looks the same as being offline.
				setQuote(new Quote(1, sharedPreferences.getString(LAST_QUOTE_TEXT, "Zum Anzeigen der Zitate ist eine aktive Internetverbindung erforderlich."),
						sharedPreferences.getString(LAST_QUOTE_SOURCE, ""), sharedPreferences.getString(LAST_QUOTE_AUTHOR_NAME, ""),
						sharedPreferences.getString(LAST_QUOTE_AUTHOR_FORENAME, ""), sharedPreferences.getString(LAST_QUOTE_AUTHOR_DETAILS, "")));
				return;
			}
			setQuote(q);	
			
			// Runs on the UI thread. Each value is committed separately, and all five are
			// overwritten with the downloaded quote.
			sharedPreferences.edit().putString(LAST_QUOTE_AUTHOR_NAME, q.getQuoteAuthorName()).commit();
			sharedPreferences.edit().putString(LAST_QUOTE_AUTHOR_FORENAME, q.getQuoteAuthorForename()).commit();
			sharedPreferences.edit().putString(LAST_QUOTE_AUTHOR_DETAILS, q.getQuoteAutherDetails()).commit();
			sharedPreferences.edit().putString(LAST_QUOTE_SOURCE, q.getQuoteSource()).commit();
			sharedPreferences.edit().putString(LAST_QUOTE_TEXT, q.getQuoteText()).commit();
		}
		
	}
}
