/*
 * Lists the FAQ with sticky section headers, fed by FAQAdapter and an optional search filter. A
 * search does not filter this list in place: searchReceived pushes a new instance whose filter is
 * set through setFilter before its view is built. An empty or "*" query resets this list instead.
 * Tapping a row parses the chapter number at the start of its text into two indices and opens
 * FaqDetailFragment. The first visible row and the filter are kept across recreation through the
 * saved state.
 */
package de.welnozo.android.ui;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import de.welnozo.android.R;
import de.welnozo.android.adapter.FAQAdapter;
import de.welnozo.android.util.Helper;

public class FaqFragment extends ParentFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, StickyListHeadersListView.OnHeaderClickListener, SearchReceiver { 

	private static final String KEY_LIST_POSITION = "KEY_LIST_POSITION";
	private static final String KEY_FILTER = "KEY_FILTER";
	private static final String TAG = "FaqFragment";
	
	
	/**
	 * Updated on every scroll and restored with setSelection in onCreateView.
	 */
	private int firstVisible;
	private boolean searchPerformed;
	private String filter;
	
	private StickyListHeadersListView stickyList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_faq, null, false);

		stickyList = (StickyListHeadersListView) rootView.findViewById(R.id.list);
		stickyList.setOnScrollListener(this);
		stickyList.setOnItemClickListener(this);
		stickyList.setOnHeaderClickListener(this);
		
		// Saved values replace a filter given through setFilter, because they are read after the
		// instance was built.
		if(savedInstanceState != null) {
			firstVisible = savedInstanceState.getInt(KEY_LIST_POSITION);
			filter = savedInstanceState.getString(KEY_FILTER);
		}
		
		// A null or "*" filter means the full list, which is the top FAQ page, so the up arrow is
		// hidden. Any other filter shows a search result, which gets an up arrow to go back. Both
		// branches build the same adapter.
		if(filter == null || "*".equals(filter)) {
			getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			stickyList.setAdapter(new FAQAdapter(getActivity(), filter));
			
		} else {
			getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			stickyList.setAdapter(new FAQAdapter(getActivity(), filter));	
		}
		
		stickyList.setSelection(firstVisible);
		
		getSherlockActivity().getSupportActionBar().setTitle(getString(R.string.dashboard_item_faq));
		
		return rootView;
	}
	

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_LIST_POSITION, firstVisible);
		outState.putString(KEY_FILTER, filter);
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstVisible = firstVisibleItem;
		
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		FragmentTransaction ft = getSherlockActivity().getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
		FaqDetailFragment newFragment = new FaqDetailFragment();
		Bundle args = new Bundle();
		
		// The row text must be a chapter number, a space and the title, like "3.2 Title". A row
		// without a space throws in substring, and a non-numeric chapter throws in Integer.valueOf
		// below.
		TextView tv = (TextView) view.findViewById(R.id.text);
		String text = tv.getText().toString();
		int endPos = text.indexOf(" ");
		String completechapter = text.substring(0, endPos).trim();
	
		int faqPos1;
		int faqPos2 = 0;

		// chapter numbers are 1-based, e.g. "3.2"
		if(completechapter.contains(".")) {
			// For "3.2" this gives faqPos1 = 2 and faqPos2 = 1.
			faqPos1 = Integer.valueOf(completechapter.substring(0, completechapter.indexOf("."))) - 1;
			faqPos2 = Integer.valueOf(completechapter.substring(completechapter.indexOf(".") + 1)) - 1;
		} else {
			// A plain chapter such as "4" gives faqPos1 = 3 and leaves faqPos2 at 0.
			faqPos1 = Integer.valueOf(completechapter) - 1;

		}

		args.putInt(FaqDetailFragment.FAQ_POSITION1, faqPos1);
		args.putInt(FaqDetailFragment.FAQ_POSITION2, faqPos2);
		// The title is everything after the first space, trimmed, so "3.2 Title" gives "Title".
		args.putString(FaqDetailFragment.TITLE, text.substring(text.indexOf(" ")).trim());

		newFragment.setArguments(args);
		// The back stack entry lets Back return to this list, which then scrolls to the saved row.
		ft.replace(R.id.fragment_root_container, newFragment, "faqDetailFragment");
		ft.addToBackStack(null);
		ft.commit();
	}


	@Override
	public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {

	}

	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		Log.d(TAG, "Creating menu options");
		inflater.inflate(R.menu.fragment_faq, menu);
		
		// The search view is built in code and attached to the search item. Its searchable info is
		// looked up for the hosting activity's component.
		SearchView searchView = new SearchView(getSherlockActivity());
		
		searchView.setQueryHint(getString(R.string.menu_search_hint_faq));
		menu.findItem(R.id.menu_search_faq).setActionView(searchView);
		
		final SearchManager searchManager = (SearchManager) getSherlockActivity().getSystemService(Context.SEARCH_SERVICE);
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getSherlockActivity().getComponentName()));
		
		// Keeps the search item in a static field of Helper that other code can reach.
		Helper.searchItem = menu.findItem(R.id.menu_search_faq);

	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		
		switch(menuItem.getItemId()) {
		
		case android.R.id.home: 
			getSherlockActivity().onBackPressed();
			
			break;
			
    	default: break;
		}		
		// Returns false even after handling the up button, so the event is still offered to other
		// handlers.
		return false;

	}
	
	

	@Override
	public void searchReceived(String query) {
		
		// A real query opens a new filtered instance on the back stack, so Back returns to the
		// unfiltered list. A null, empty or "*" query clears the filter and rebuilds the adapter
		// in this instance.
		if(query != null && query.length() > 0 && !query.equals("*")) {
			
			FragmentTransaction ft = getSherlockActivity().getSupportFragmentManager().beginTransaction();
			FaqFragment newFragment = new FaqFragment();
			newFragment.setFilter(query);
			ft.replace(R.id.fragment_root_container, newFragment);
				
			getSherlockActivity().getSupportFragmentManager().executePendingTransactions();
			
			ft.addToBackStack(null);
			
			ft.commit();
			
		} else {
			filter = null;
			stickyList.setAdapter(new FAQAdapter(getActivity(), filter));
			stickyList.invalidate();
		}
		
	}

	/**
	 * Must be called before the view is created, because onCreateView reads the filter.
	 */
	public void setFilter(String filter) {
		this.filter = filter; 
	}
}
