/*
 * Shows vegan and vegetarian restaurants around the device's position, filtered by the user's
 * stored search preferences and sorted in the chosen order. onCreateView gets a position, either
 * the last known one or the listener's first fix, and then starts FetchRestaurantTask. That task
 * downloads and parses the full list on a background thread, stores all entries and those within
 * 50 km, and hands the near list to setupListViewAndApplyFilters on the UI thread. searchReceived
 * matches the full list by city, zip or name and runs the same filter step, so restaurantsCurrent
 * always holds what the list view shows. Tapping an entry or the settings item replaces this
 * fragment with a detail or settings fragment on the back stack.
 */
package de.welnozo.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;

import de.welnozo.android.R;
import de.welnozo.android.adapter.RestaurantAdapter;
import de.welnozo.android.entity.Restaurant;
import de.welnozo.android.util.Helper;
import de.welnozo.android.util.RestaurantDistanceComparator;
import de.welnozo.android.util.RestaurantNameComparator;
import de.welnozo.android.util.RestaurantRatingComparator;
import de.welnozo.android.util.RestaurantSortPreferences;
import de.welnozo.android.util.VebuPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Acts as its own item click listener and as a SearchReceiver, so queries delivered through
 * searchReceived update the same list view.
 */
public class RestaurantFragment extends ParentFragment implements AdapterView.OnItemClickListener, SearchReceiver {

	/**
	 * Bundle key under which onItemClick hands the tapped Restaurant to RestaurantDetailFragment.
	 */
	public static final String RESTAURANT_INFO = "RESTAURANT_INFO";
	private static final String TAG = "RestaurantFragment";

	private ViewSwitcher viewSwitcher;

	private ListView listview;
	private ProgressBar progressBar;
	private TextView progressTextView;

	/**
	 * Kept so that onDestroy can cancel a download that is still running.
	 */
	private FetchRestaurantTask fetchRestaurantTask;
	private static RestaurantFragment instance;
	private VebuPreferences vebuPreferences;

	/**
	 * Reference point for all distances; it is null until the last known location or the
	 * listener's first fix is set, and FetchRestaurantTask reads it without a null check, so the
	 * task is only started once this is non-null.
	 */
	private Location myLocation;
	private LocationListener locationListener;

	/**
	 * True while the list shows search results; it decides whether the home button leaves the
	 * search or goes back, and which list is shown when the view is created again.
	 */
	private boolean searchPerformed = false;

	/**
	 * Stays null until the first download finishes, and onCreateView and searchReceived use null
	 * as the "nothing fetched yet" marker.
	 */
	private List<Restaurant> restaurantsAll = null;
	/**
	 * Subset of restaurantsAll within 50 km; the default list when no search is active.
	 */
	private List<Restaurant> restaurantsNear = new ArrayList<Restaurant>();
	/**
	 * Restaurants bound to the list view, in display order; onItemClick indexes into it by
	 * position, so it must be the list the adapter was built over.
	 */
	private List<Restaurant> restaurantsCurrent = new ArrayList<Restaurant>();

	/**
	 * Creates one shared instance on the first call and returns that same instance on every later
	 * call.
	 */
	private static RestaurantFragment getInstance() {
		if (instance == null) {
			instance = new RestaurantFragment();
		}
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_restaurants, null, false);
		this.listview = (ListView) rootView.findViewById(R.id.restaurant_lv);
		this.progressBar = (ProgressBar) rootView.findViewById(R.id.fragment_restaurant_progressbar);
		this.progressTextView = (TextView) rootView.findViewById(R.id.fragment_restaurant_default_tv);
		listview.setOnItemClickListener(this);

		// Init Preferences manager
		this.vebuPreferences = VebuPreferences.getInstance(getSherlockActivity());

		this.viewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.fragment_restaurant_viewswitcher);

		// Get Location manager
		final LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		// Only the network provider is asked for a last known position; GPS contributes only
		// through the listener below.
		String locationProvider = LocationManager.NETWORK_PROVIDER;

		// Try to get last known location
		myLocation = locationManager.getLastKnownLocation(locationProvider);
		if (myLocation == null) {
			Toast.makeText(getSherlockActivity(), "Suche nach aktuellem Ort", Toast.LENGTH_SHORT).show();
		}

		// Registered for network and GPS below; a fix starts the download only when no position
		// was known yet, and every delivered fix unregisters the listener.
		locationListener = new LocationListener() {

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onLocationChanged(Location location) {
				// Set location
				if (myLocation == null) {
					myLocation = location;
					fetchRestaurantTask = new FetchRestaurantTask();
					fetchRestaurantTask.execute();
				}
				// removeUpdates drops this listener from every provider it was registered with, so
				// the first fix ends all updates.
				locationManager.removeUpdates(this);
			}
		};

		// Enable location updates for NETWORK and/or GPS
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			LocationDialogFragment locationDialog = new LocationDialogFragment();
			// "NETWORKGPS" equals neither "GPS" nor "NETWORK" in LocationDialogFragment, so it
			// falls through to the combined message.
			locationDialog.setProvider("NETWORKGPS");
			locationDialog.show(getFragmentManager(), TAG);
		} else {
			if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				LocationDialogFragment locationDialog = new LocationDialogFragment();
				locationDialog.setProvider("NETWORK");
				locationDialog.show(getFragmentManager(), TAG);
			}
		}

		if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			// A minimum time and distance of 0 ask for every update, which is fine because the
			// listener unregisters after its first fix.
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
		}
		// Unlike the network branch, this checks only that the device has a GPS provider, not that
		// it is enabled.
		if (locationManager.getProvider(LocationManager.GPS_PROVIDER) != null) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
		}

		// Without a location the list is filled once the location listener gets a fix
		if (myLocation != null) {
			// A non-null list means a download already finished before this view was created, so
			// the stored lists are reused instead of fetching again.
			if (restaurantsAll == null) {
				// Initial fetching and filling of restaurant list
				if(Helper.isOnline(getSherlockActivity())) {
					fetchRestaurantTask = new FetchRestaurantTask();
					fetchRestaurantTask.execute();
				} else {
					// Without a connection no download starts; the progress bar is hidden and the
					// default text view shows the message instead.
					progressBar.setVisibility(View.GONE);
					progressTextView.setText(getString(R.string.restaurant_no_inet_conn));
				}
			} else {
				// Returning from search
				if (searchPerformed)
					setupListViewAndApplyFilters(restaurantsCurrent);
				else
					setupListViewAndApplyFilters(restaurantsNear);
			}
		}

		setHasOptionsMenu(true);
		// The up arrow is shown only while search results are displayed.
		getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(searchPerformed);
		getSherlockActivity().getSupportActionBar().setTitle(getString(R.string.dashboard_item_restaurants));

		// View needs to be returned to display dynamically generated output
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// The view asks for location updates again when it is created anew
		((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		if (fetchRestaurantTask != null) {
			// A cancelled AsyncTask does not reach onPostExecute, so no views are touched after
			// the fragment is destroyed.
			fetchRestaurantTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * Rebuilds restaurantsCurrent from result. A restaurant is dropped if it fails a required
	 * condition (open today, member discount), and is otherwise kept only if the category it falls
	 * into is enabled in the preferences. The list is then sorted and bound to a new adapter, or
	 * an empty message is shown.
	 */
	private void setupListViewAndApplyFilters(List<Restaurant> result) {
		progressBar.setVisibility(View.VISIBLE);
		progressTextView.setText(getString(R.string.loading_list));
		// The switcher alternates between the progress view and the list; showNext assumes the
		// progress child is shown, which searchReceived ensures by resetting to child 0.
		viewSwitcher.showNext();

		// A new list is built instead of clearing the old one, because result may be the very same
		// object as restaurantsCurrent when searchReceived passes it, and adding to a list while
		// iterating it would fail.
		restaurantsCurrent = new ArrayList<Restaurant>();
		boolean searchOpenToday = vebuPreferences.isSearchOpenToday();
		boolean searchPureVegan = vebuPreferences.isSearchPureVegan();
		boolean searchConventionalVegan = vebuPreferences.isSearchConventionalVegan();
		boolean searchPureVegetarian = vebuPreferences.isSearchPureVegetarian();
		boolean searchConventionalVegetarian = vebuPreferences.isSearchConventionalVegetarian();
		boolean searchVebuDiscount = vebuPreferences.isVebuDiscount();
		Calendar c = Calendar.getInstance();
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7 and is matched against the restaurant's
		// closed field by Helper.
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);

		boolean pureVegan, conventionalVegan, pureVegetarian, conventionalVegetarian, openToday;
		boolean vebuDiscount;

		for (Restaurant r : result) {
			pureVegan = conventionalVegan = pureVegetarian = conventionalVegetarian = vebuDiscount = false;
			// Example: onlyvegan "", vegan "yes", nomeat "yes" gives conventionalVegan;
			// pureVegetarian stays false because vegan is not empty, and conventionalVegetarian
			// stays false for the same reason.
			if ("yes".equalsIgnoreCase(r.getOnlyvegan()))
				pureVegan = true;
			else if ("yes".equalsIgnoreCase(r.getVegan()) && "".equals(r.getOnlyvegan()))
				conventionalVegan = true;
			// The vegetarian flags are set independently of the vegan ones; a restaurant whose
			// vegan and nomeat fields are both empty counts as conventional vegetarian.
			if ("yes".equalsIgnoreCase(r.getNomeat()) && "".equals(r.getOnlyvegan())
					&& "".equals(r.getVegan()))
				pureVegetarian = true;
			else if ("".equalsIgnoreCase(r.getVegan()) && "".equals(r.getNomeat()))
				conventionalVegetarian = true;
			// Any non-null value other than "0" counts as offering the discount.
			if(r.getVebuDiscount() != null && "0".equalsIgnoreCase(r.getVebuDiscount())==false)
				vebuDiscount = true;

			openToday = Helper.isRestaurantOpenOnWeekday(dayOfWeek, r.getClosed());

			// These are hard requirements: failing either one drops the restaurant whatever its
			// category.
			if ((searchOpenToday && !openToday) 
					|| (searchVebuDiscount && !vebuDiscount))
				continue; // No definition matches

			// Checked in this order with at most one add per restaurant; a restaurant whose
			// category is not enabled is left out.
			if (pureVegan && searchPureVegan)
				restaurantsCurrent.add(r);
			else if (conventionalVegan && searchConventionalVegan)
				restaurantsCurrent.add(r);
			else if (pureVegetarian && searchPureVegetarian)
				restaurantsCurrent.add(r);
			else if (conventionalVegetarian && searchConventionalVegetarian)
				restaurantsCurrent.add(r);
		}

		// When nothing passes, the switcher goes back to the progress view, with the bar hidden
		// and the empty message centered.
		if (restaurantsCurrent.size() == 0) {
			progressBar.setVisibility(View.GONE);
			progressTextView.setText(getString(R.string.restaurant_empty_list));
			progressTextView.setGravity(Gravity.CENTER);
			viewSwitcher.showPrevious();
		} else {
			// Sorted in place before binding, so adapter positions and restaurantsCurrent indexes
			// stay the same.
			sortList(vebuPreferences.getRestaurantSortPreferences(), restaurantsCurrent);
			listview.setAdapter(new RestaurantAdapter(getActivity(), R.layout.list_restaurant_item, restaurantsCurrent, myLocation));
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FragmentTransaction ft = getSherlockActivity().getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
		Fragment newFragment = new RestaurantDetailFragment();
		Bundle bundle = new Bundle();
		// The position is used directly as an index, which holds because the adapter was built
		// over restaurantsCurrent.
		bundle.putSerializable(RestaurantFragment.RESTAURANT_INFO, restaurantsCurrent.get(position));
		newFragment.setArguments(bundle);
		// Removing this fragment and adding the detail fragment in one transaction on the back
		// stack lets Back restore this fragment, whose stored lists are then reused by
		// onCreateView.
		ft.remove(this).add(R.id.fragment_root_container, newFragment, "restaurantDetailFragment");
		getSherlockActivity().getSupportFragmentManager().executePendingTransactions();
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Sorts the list in place; a null or empty list is left alone, and any other sort preference
	 * keeps the given order.
	 */
	public void sortList(RestaurantSortPreferences sortBy, List<Restaurant> result) {
		if (result != null && result.size() > 0) {
			if (sortBy == RestaurantSortPreferences.SORT_BY_DISTANCE) {
				Collections.sort(result, new RestaurantDistanceComparator());

			} else if (sortBy == RestaurantSortPreferences.SORT_BY_NAME) {
				Collections.sort(result, new RestaurantNameComparator());
			} else if (sortBy == RestaurantSortPreferences.SORT_BY_RATING) {
				Collections.sort(result, new RestaurantRatingComparator());
			}
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		Log.d(TAG, "Creating menu options");
		inflater.inflate(R.menu.fragment_restaurant, menu);
		
		SearchView searchView = new SearchView(getSherlockActivity());
		searchView.setQueryHint(getString(R.string.menu_search_hint_restaurant));
		// The SearchView is built in code, attached as the search item's action view and given the
		// activity's searchable info, so submitted queries go through the system search framework.
		menu.findItem(R.id.menu_search_restaurants).setActionView(searchView);
		SearchManager searchManager = (SearchManager) getSherlockActivity().getSystemService(Context.SEARCH_SERVICE);
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getSherlockActivity().getComponentName()));
		
		// Globale Variable für Suchanfrage initialisieren
		Helper.searchItem = menu.findItem(R.id.menu_search_restaurants);
	}

	public void clicked(MenuItem item) {
		Toast toast = Toast.makeText(getActivity(), item.getTitle(), Toast.LENGTH_LONG);
		toast.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// With a search active, home ends it: searchReceived(null) shows the near list again,
			// and the flag is reset afterwards.
			if (searchPerformed) {
				searchReceived(null);
				searchPerformed = false;
				getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(searchPerformed);
			} else
				getSherlockActivity().onBackPressed();
			break;
		case R.id.menu_settings_restaurants:
			FragmentTransaction ft2 = getSherlockActivity().getSupportFragmentManager().beginTransaction();
			Fragment newFragmentSearchSettings = new RestaurantSearchSettingsFragment();
			// Same pattern as onItemClick: this fragment is swapped for the settings fragment and
			// restored by Back.
			ft2.remove(this).add(R.id.fragment_root_container, newFragmentSearchSettings, "searchSettingsFragment");
			getSherlockActivity().getSupportFragmentManager().executePendingTransactions();
			ft2.addToBackStack(null);
			ft2.commit();
			break;

		default:
			// Items not handled here go to the superclass, and its answer is returned.
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	private class FetchRestaurantTask extends AsyncTask<Void, Void, List<Restaurant>> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected List<Restaurant> doInBackground(Void... params) {
			// The whole list comes from one request, whose response is a single pipe-separated
			// sequence of fields.
			final String url = "http://www.euroveg.eu/lists/gastronomy/get.php?t=33&encodeUTF8=true&lang=de&filter=country='DE'";
			String result = Helper.fetchUrl(url, "UTF-8");
			// Radius in kilometres for the near list, compared after the metres-to-kilometres
			// conversion below.
			float distanceReference = 50f;

			// A limit of -1 keeps trailing empty strings, so empty fields at the end keep their
			// place and the grouping into 23 fields stays aligned.
			String[] splitResult = result.split("\\|", -1);

			// Filled here and handed over when complete, as a search may read the lists meanwhile
			List<Restaurant> all = new ArrayList<Restaurant>();
			List<Restaurant> near = new ArrayList<Restaurant>();

			// Each restaurant consists of 23 consecutive fields
			for (int i = 0; i + 22 < splitResult.length; i = i + 23) {
				Restaurant newRestaurant = new Restaurant(splitResult[i], splitResult[i + 1], splitResult[i + 2], splitResult[i + 3], splitResult[i + 4],
						splitResult[i + 5], splitResult[i + 6], splitResult[i + 7], splitResult[i + 8], splitResult[i + 9], splitResult[i + 10],
						splitResult[i + 11], splitResult[i + 12], splitResult[i + 13], splitResult[i + 14], splitResult[i + 15], splitResult[i + 16],
						splitResult[i + 17], splitResult[i + 18], splitResult[i + 19], splitResult[i + 20], splitResult[i + 21], splitResult[i + 22]);

				double restaurantLatitude;
				double restaurantLongitude;
				try {
					// An entry whose latitude or longitude does not parse is skipped entirely and
					// lands in neither list.
					restaurantLatitude = Double.valueOf(newRestaurant.getLatitude());
					restaurantLongitude = Double.valueOf(newRestaurant.getLongitude());
				} catch (NumberFormatException e) {
					Log.w(TAG, "Skipping restaurant with invalid coordinates", e);
					continue;
				}

				// distanceBetween writes the distance to index 0 and bearings to the following
				// indexes, hence the array of 3.
				float[] result_dist = new float[3];
				Location.distanceBetween(myLocation.getLatitude(), myLocation.getLongitude(), restaurantLatitude,
						restaurantLongitude, result_dist);
				// Ergebnis ist in result_dist[0] in Metern
				newRestaurant.setDistance((float) (result_dist[0] / 1000.));
				// Example: 12345 m becomes 12.345 km, which is below 50, so the entry goes into
				// the near list as well as the full list.
				if ((result_dist[0] / 1000.) < distanceReference) {
					near.add(newRestaurant);
				}
				all.add(newRestaurant);
			}
			// The lists are handed over only once complete, and the near list is also returned for
			// onPostExecute.
			restaurantsNear = near;
			restaurantsAll = all;
			return near;
		}

		@Override
		protected void onPostExecute(List<Restaurant> result) {

			// The fragment may have been removed while the download ran, for example by opening
			// the settings; the lists are then only stored and shown when onCreateView runs again.
			if (isAdded())
				setupListViewAndApplyFilters(result);
		}
	}

	@Override
	public void searchReceived(String query) {
		// Queries are ignored until the first download has filled restaurantsAll.
		if (restaurantsAll != null) {
			restaurantsCurrent.clear();
			viewSwitcher.setDisplayedChild(0); // Reset possible messages; showNext below then always shows the list
			getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			// A null, empty or "*" query ends the search and brings back the near list.
			if (query != null && query.length() > 0 && !query.equals("*")) {
				searchPerformed = true;
				getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(searchPerformed);
				for (Restaurant r : restaurantsAll) {
					// Case-insensitive substring match, e.g. the query "berl" matches the city
					// "Berlin".
					if (r.getCity().toLowerCase().contains(query.toLowerCase()) || r.getZip().toLowerCase().contains(query.toLowerCase())
							|| r.getName().toLowerCase().contains(query.toLowerCase())) {
						restaurantsCurrent.add(r);
					}
				}
				sortList(vebuPreferences.getRestaurantSortPreferences(), restaurantsCurrent);
			} else {
				// This aliases restaurantsNear, but setupListViewAndApplyFilters replaces
				// restaurantsCurrent with a new list, so a later clear does not empty
				// restaurantsNear.
				restaurantsCurrent = restaurantsNear;
			}
			setupListViewAndApplyFilters(restaurantsCurrent);
		}
	}

	/**
	 * Picks its message from the provider string; the positive button opens the system location
	 * settings and the negative one closes the dialog.
	 */
	public static class LocationDialogFragment extends DialogFragment {

		private String provider;

		public void setProvider(String provider) {
			this.provider = provider;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// Any value other than "GPS" or "NETWORK" falls through to the combined message.
			if ("GPS".equals(this.provider))
				builder.setMessage(R.string.location_gps_provider_not_enabled);
			else if ("NETWORK".equals(this.provider))
				builder.setMessage(R.string.location_network_provider_not_enabled);
			else
				builder.setMessage(R.string.location_network_gps_provider_not_enabled);

			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(viewIntent, 1);
				}
			});
			builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					LocationDialogFragment.this.dismiss();
				}
			});
			return builder.create();
		}

	}
}
