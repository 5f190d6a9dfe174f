/*
 * Each time its view is built, it starts a background task that fetches the feed as UTF-8 text.
 * The task parses that text with a SAX reader whose FeedContentHandler appends News items to a
 * list, then hands the list back on the UI thread. There the list becomes a custom ArrayAdapter on
 * the ListView. This fragment is the list's click listener and turns a tapped row's link into a
 * VIEW intent. The listview field is shared between onCreateView and the task's callback, so the
 * callback may only touch it while the fragment is attached.
 */
package de.welnozo.android.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.welnozo.android.R;
import de.welnozo.android.entity.News;
import de.welnozo.android.util.Helper;
import de.welnozo.android.xml.FeedContentHandler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * News list. The feed is downloaded and parsed off the UI thread; each row shows the title, the
 * date and the shortened description, and tapping a row opens the item's link.
 */
public class NewsFragment extends ParentFragment implements AdapterView.OnItemClickListener {

	private static final String TAG = "NewsFragment";

	/**
	 * Assigned in onCreateView before the task starts, and read again in onPostExecute.
	 */
	private ListView listview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_news, null, false);
		listview = (ListView) rootView.findViewById(R.id.news_lv);
		listview.setOnItemClickListener(this);

		// Started only after the list and its listener are in place; every new view, such as after
		// a rotation, starts a new download.
		new GetNewsTask().execute();

		// The title and the Up arrow are set again each time this page's view is built.
		getSherlockActivity().getSupportActionBar().setTitle(getString(R.string.dashboard_item_news));
		getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item comes from the adapter, so the position always matches the News object shown in
		// that row.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(((News) parent.getItemAtPosition(position)).getLink())));
	}

	/**
	 * Returns the items parsed before any network or parse error, so a failure shows what was
	 * read, or an empty list.
	 */
	private class GetNewsTask extends AsyncTask<Void, Void, List<News>> {

		private final static String newsUrl = "http://appdata.example/getNews_object.php";

		@Override
		protected List<News> doInBackground(Void... params) {
			// Created before parsing so the handler fills this same list; whatever it holds when
			// an exception stops the parse is what the page shows.
			List<News> result = new ArrayList<News>();
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				// FeedContentHandler matches localName, which only a namespace-aware parser fills.
				spf.setNamespaceAware(true);
				XMLReader xr = spf.newSAXParser().getXMLReader();
				xr.setContentHandler(new FeedContentHandler(result));
				// The whole response is first read into a string, and the parser then reads that
				// string.
				xr.parse(new InputSource(new StringReader(Helper.fetchUrl(newsUrl, "UTF-8"))));
			} catch (Exception e) {
				// Any exception, including parser setup errors, is only logged; the user sees a
				// shorter or empty list and no message.
				Log.w(TAG, "Could not load the news", e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<News> result) {
			// The download may finish after the user left the page; without this check
			// getActivity() would be null and the adapter could not be built.
			if (!isAdded()) {
				return;
			}
			listview.setAdapter(new ArrayAdapter<News>(getActivity(), R.layout.list_news_item, result) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View row = convertView;
					// A recycled row is reused when the list offers one; otherwise a new row is
					// inflated with the parent's layout params but not added to it.
					if (row == null) {
						row = LayoutInflater.from(getContext()).inflate(R.layout.list_news_item, parent, false);
					}
					// Every text field is overwritten, so a recycled row never keeps an earlier
					// item's text. InfoTest expects the shortened description to be at most 153
					// characters and to end in "...".
					News news = getItem(position);
					((TextView) row.findViewById(R.id.list_news_title)).setText(news.getTitle());
					((TextView) row.findViewById(R.id.list_news_date)).setText(news.getDate());
					((TextView) row.findViewById(R.id.list_news_description)).setText(Helper
							.smartStringShortener(news.getDescription(), 150, true));
					return row;
				}
			});
		}
	}
}
