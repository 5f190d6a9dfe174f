/*
 * Drives the restaurant finder through Robolectric. Each UI test opens the finder from the
 * dashboard and feeds one fixed location fix to the shadow location manager. It then waits for the
 * list to load and checks the rows, search, settings, detail screen, rating dialog and error
 * report. The helpers share the activity held by the base class: openList starts it only when none
 * exists yet, and later calls reopen the finder from the dashboard after back presses. Location
 * permissions and both providers are set up before every test, and a test that needs them off
 * turns them off itself. The last three tests call Helper and RestaurantFragment.sortList
 * directly, with no activity.
 */
package de.welnozo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import de.welnozo.android.entity.Restaurant;
import de.welnozo.android.ui.RestaurantFragment;
import de.welnozo.android.ui.RestaurantRatingDialog;
import de.welnozo.android.util.Helper;
import de.welnozo.android.util.RestaurantSortPreferences;
import de.welnozo.android.util.VebuPreferences;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

public class RestaurantTest extends AppTestBase {

	/**
	 * Shadow of the application's location manager, set before every test; locate pushes fixes
	 * through it, and the no-connection test reads its listeners and switches providers off
	 * through it.
	 */
	private ShadowLocationManager locations;

	@Before
	public void grantLocation() {
		// Both location permissions are granted up front so the finder's location request is not
		// refused for a missing permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		// Both providers start enabled so the finder waits for a fix instead of showing the
		// provider dialog; only withoutConnectionOrProviderTheListExplains turns them off to reach
		// that dialog.
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	private void locate() {
		// One fixed point from which every expected distance and the near-list order are measured.
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(52.5200);
		here.setLongitude(13.4050);
		here.setTime(System.currentTimeMillis());
		// The simulated fix goes to the registered listeners, and idle lets the app process it
		// before the caller goes on.
		locations.simulateLocation(here);
		idle();
	}

	/** Opens the restaurant finder from the dashboard, sends a location fix and waits for the list. */
	private ListView openList() throws Exception {
		// The first call in a test starts the activity; later calls reuse it, so the caller must
		// first have backed out to the dashboard, as the filter and rating tests do.
		if (activity == null) {
			start();
		}
		click(R.id.home_btn_restaurants);
		locate();
		// Either a message other than the loading text or an adapter on the list ends the wait, so
		// both a filled list and an explanatory message count as loaded.
		waitFor(() -> !text(R.id.fragment_restaurant_default_tv).equals(activity.getString(R.string.loading_list))
				|| list().getAdapter() != null);
		return list();
	}

	private ListView list() {
		return (ListView) activity.findViewById(R.id.restaurant_lv);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The adapter is read only while the list is shown, so a hidden list counts as empty; the
	 * no-match search relies on this to get an empty result next to the empty-list message.
	 */
	private List<String> names() {
		List<String> names = new ArrayList<String>();
		if (list().isShown()) {
			for (int i = 0; i < list().getAdapter().getCount(); i++) {
				names.add(((Restaurant) list().getAdapter().getItem(i)).getName());
			}
		}
		return names;
	}

	private void search(String query) {
		// The query reaches the running activity as a new ACTION_SEARCH intent instead of
		// restarting it.
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
		idle();
	}

	private void openDetails(String name) {
		// The row's position in the current list is passed as both the position and the id of the
		// click.
		int position = names().indexOf(name);
		list().performItemClick(null, position, position);
		idle();
	}

	private int icon(ImageView view) {
		// Robolectric records which resource a drawable was loaded from, so the type icons can be
		// compared with R.drawable ids.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void listShowsNearRestaurantsSortedByDistance() throws Exception {
		ListView list = openList();
		// Only the four nearby restaurants appear, nearest first; row 0 is then checked field by
		// field.
		assertEquals(Arrays.asList("Vegan Garten", "Grüne Ecke", "Zum Anker", "Kornblume"), names());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals(R.drawable.restaurant_type_pure_vegan, icon((ImageView) first.findViewById(R.id.list_restaurant_type_iv)));
		assertEquals("Vegan Garten", ((TextView) first.findViewById(R.id.list_restaurant_first_line)).getText().toString());
		// The first row's distance lies between 1 and 2 km, has at least one decimal and is
		// followed by the city.
		assertTrue(((TextView) first.findViewById(R.id.list_restaurant_second_line)).getText().toString().matches("1\\.\\d+ km - Berlin"));
		RatingBar rating = (RatingBar) first.findViewById(R.id.list_restaurant_ratingbar);
		assertEquals(View.VISIBLE, rating.getVisibility());
		assertEquals(3.5f, rating.getRating(), 0.01f);
		// The third row has no rating, so its rating bar is hidden.
		View unrated = list.getAdapter().getView(2, null, list);
		assertEquals(View.GONE, unrated.findViewById(R.id.list_restaurant_ratingbar).getVisibility());
	}

	@Test
	public void withoutConnectionOrProviderTheListExplains() throws Exception {
		start();
		// The fix is sent first; with the active network then set to null, opening the finder
		// shows the no-connection message instead of loading.
		locate();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		click(R.id.home_btn_restaurants);
		assertEquals(activity.getString(R.string.restaurant_no_inet_conn), text(R.id.fragment_restaurant_default_tv));

		activity.onBackPressed();
		idle();
		// Closing the finder must also unregister its location listener.
		assertTrue("no location updates once the finder is closed", locations.getLocationUpdateListeners().isEmpty());
		// With both providers off, opening the finder shows the location dialog fragment under the
		// tag RestaurantFragment, and its positive button starts the system's location settings.
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		click(R.id.home_btn_restaurants);
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("RestaurantFragment")
				instanceof RestaurantFragment.LocationDialogFragment);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.location_network_gps_provider_not_enabled), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS,
				shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void searchFindsAllRestaurantsByCityZipOrNameAndUpReturnsToTheNearList() throws Exception {
		openList();
		// Search covers all restaurants, not only the near ones: a city query finds one outside
		// the near list, and a zip fragment narrows the result to a single entry.
		search("hamburg");
		assertEquals(Arrays.asList("Blattwerk"), names());
		search("1024");
		assertEquals(Arrays.asList("Zum Anker"), names());
		// A one-letter query matches many entries; they stay sorted by distance, so the far
		// Hamburg entry comes last.
		search("e");
		assertEquals("sorted by distance, the far one last", "Blattwerk", names().get(names().size() - 1));

		search("nirgendwo");
		assertTrue(names().isEmpty());
		assertEquals(activity.getString(R.string.restaurant_empty_list), text(R.id.fragment_restaurant_default_tv));
		// Up leaves the search results and brings back the near list in its original order.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		idle();
		assertEquals(Arrays.asList("Vegan Garten", "Grüne Ecke", "Zum Anker", "Kornblume"), names());
	}

	@Test
	public void searchSettingsShowAndStoreThePreferencesThatTheListApplies() throws Exception {
		openList();
		// The settings screen first shows the defaults: pure vegan on, open today off, sort by
		// distance.
		shadowOf(activity).clickMenuItem(R.id.menu_settings_restaurants);
		idle();
		CheckBox pureVegan = (CheckBox) activity.findViewById(R.id.restaurant_type_pure_vegan_cb);
		assertTrue(pureVegan.isChecked());
		assertFalse(((CheckBox) activity.findViewById(R.id.restaurant_open_today_cb)).isChecked());
		assertTrue(((RadioButton) activity.findViewById(R.id.restaurant_sort_distance_rb)).isChecked());

		// Each click is stored in VebuPreferences at once, with no save step, as the asserts right
		// after show.
		pureVegan.performClick();
		activity.findViewById(R.id.restaurant_sort_name_rb).performClick();
		VebuPreferences preferences = VebuPreferences.getInstance(activity);
		assertFalse(preferences.isSearchPureVegan());
		assertEquals(RestaurantSortPreferences.SORT_BY_NAME, preferences.getRestaurantSortPreferences());

		// Back on the list, the new settings apply: the pure vegan entry drops out, and the other
		// three come sorted by name.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		idle();
		assertEquals(Arrays.asList("Grüne Ecke", "Kornblume", "Zum Anker"), names());
	}

	@Test
	public void detailsShowWhatTheRestaurantHas() throws Exception {
		openList();
		// The first restaurant has every field filled, so each detail view shows a value, and the
		// address, phone and web entries each start an activity with a geo, tel or web URI.
		openDetails("Vegan Garten");
		assertEquals("Vegan Garten", text(R.id.fragment_restaurant_detail_name));
		assertEquals(R.drawable.restaurant_type_pure_vegan, icon((ImageView) activity.findViewById(R.id.fragment_restaurant_detail_type_iv)));
		assertEquals(3.5f, ((RatingBar) activity.findViewById(R.id.fragment_restaurant_detail_rating)).getRating(), 0.01f);
		assertEquals("Torstraße 12, 10119 Berlin", text(R.id.fragment_restaurant_detail_address));
		click(R.id.address);
		assertEquals("geo:0,0?q=Torstraße 12, 10119 Berlin", shadowOf(activity).getNextStartedActivity().getData().toString());
		click(R.id.phone);
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:030 1234567", dial.getData().toString());
		click(R.id.web);
		assertEquals("http://www.vegan-garten.example", shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals("Di-So 11-22 Uhr", text(R.id.fragment_restaurant_detail_opening_times));
		// This restaurant has no picture, so the picture view stays hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.fragment_restaurant_detail_picture).getVisibility());
		ViewGroup main = (ViewGroup) activity.findViewById(R.id.fragment_restaurant_detail_main_layout);
		// Comments are added as children of the main layout; the one expected here sits second
		// from the end, and its date shows as dd.MM.yyyy.
		View comment = main.getChildAt(main.getChildCount() - 2);
		assertEquals("Anna", ((TextView) comment.findViewById(R.id.comment_name)).getText().toString());
		assertEquals("14.03.2026", ((TextView) comment.findViewById(R.id.comment_date)).getText().toString());
		assertEquals(4f, ((RatingBar) comment.findViewById(R.id.comment_ratingbar)).getRating(), 0.01f);

		activity.onBackPressed();
		idle();
		// The second restaurant has no phone, web, opening times, description or rating, so each
		// of these views, and the separator, must be hidden.
		openDetails("Zum Anker");
		for (int id : new int[] { R.id.phone, R.id.web, R.id.fragment_restaurant_detail_opening_times,
				R.id.fragment_restaurant_detail_opentimes_separator, R.id.fragment_restaurant_detail_description,
				R.id.fragment_restaurant_detail_rating }) {
			assertEquals(View.GONE, activity.findViewById(id).getVisibility());
		}

		activity.onBackPressed();
		idle();
		openDetails("Grüne Ecke");
		ImageView picture = (ImageView) activity.findViewById(R.id.fragment_restaurant_detail_picture);
		// The picture loads in the background, so the test waits for a bitmap drawable before
		// checking that the progress bar has been hidden.
		waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
		assertNotNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
		assertEquals(View.GONE, activity.findViewById(R.id.fragment_restaurant_detail_progressbar).getVisibility());
	}

	@Test
	public void ratingIsSentAndShowsInTheDetailsOnTheNextLoad() throws Exception {
		openList();
		openDetails("Kornblume");
		click(R.id.fragment_restaurant_detail_give_rating);
		RestaurantRatingDialog dialog = (RestaurantRatingDialog) ShadowDialog.getLatestDialog();
		Button submit = (Button) dialog.findViewById(R.id.restaurant_rating_submit_btn);
		// The submit button stays disabled until both name and text are filled; the rating bar
		// plays no part in enabling it.
		assertFalse(submit.isEnabled());
		((EditText) dialog.findViewById(R.id.restaurant_rating_dialog_name)).setText("Erika");
		assertFalse(submit.isEnabled());
		((EditText) dialog.findViewById(R.id.restaurant_rating_dialog_text)).setText("Frisch & regional");
		assertTrue(submit.isEnabled());
		((RatingBar) dialog.findViewById(R.id.restaurant_rating_dialog_rating)).setRating(4.5f);
		submit.performClick();
		// Submitting shows a toast and closes the dialog at once.
		assertEquals(activity.getString(R.string.submitted), ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());

		// StubServer.addRating stores each comment as name~date~rating~text, so the new name
		// followed by ~ appearing in the served list means the rating has arrived; reloading
		// before that could show the old comments.
		waitFor(() -> served().contains("Erika~"));
		// Two back presses leave the details and the finder, so openList can reopen the finder
		// from the dashboard and load the list anew.
		activity.onBackPressed();
		activity.onBackPressed();
		idle();
		openList();
		openDetails("Kornblume");
		ViewGroup main = (ViewGroup) activity.findViewById(R.id.fragment_restaurant_detail_main_layout);
		// StubServer.restaurants appends received comments after the file's own, so the new
		// comment is the last child.
		View comment = main.getChildAt(main.getChildCount() - 1);
		assertEquals("Erika", ((TextView) comment.findViewById(R.id.comment_name)).getText().toString());
		assertEquals("Frisch & regional", ((TextView) comment.findViewById(R.id.comment_text)).getText().toString());
		// The comment's date is the day of submission, in dd.MM.yyyy.
		assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(new Date()),
				((TextView) comment.findViewById(R.id.comment_date)).getText().toString());
		assertEquals(4.5f, ((RatingBar) comment.findViewById(R.id.comment_ratingbar)).getRating(), 0.01f);
	}

	/**
	 * Reads the list from the path StubServer serves restaurants on; any failure gives an empty
	 * string, so the waitFor that polls it simply tries again.
	 */
	private String served() {
		try (InputStream in = new URL("http://www.euroveg.eu/lists/gastronomy/get.php").openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}

	@Test
	public void errorReportOffersFourChoicesEachAnEmailAboutThisRestaurant() throws Exception {
		openList();
		openDetails("Grüne Ecke");
		// Bodies in the order of the dialog's items; the mail sent for item i must carry body i
		// with its placeholders filled in.
		String[] bodies = { activity.getString(R.string.restaurant_error_email_closed_body),
				activity.getString(R.string.restaurant_error_email_moved_body),
				activity.getString(R.string.restaurant_error_email_opening_body),
				activity.getString(R.string.restaurant_error_email_else_body) };
		for (int which = 0; which < 4; which++) {
			// Each pass opens the report dialog anew and clicks item which; the activity started
			// is a chooser that wraps the mail intent in EXTRA_INTENT.
			shadowOf(activity).clickMenuItem(R.id.menu_report_restaurant_error);
			idle();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
			Intent chooser = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("restaurants@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
			assertEquals(activity.getString(R.string.restaurant_error_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
			// The expected text is the body with @NAME@ and @ID@ replaced by this restaurant's
			// name and its id, 102.
			assertEquals(bodies[which].replace("@NAME@", "Grüne Ecke").replace("@ID@", "102"),
					mail.getStringExtra(Intent.EXTRA_TEXT));
		}
	}

	@Test
	public void filtersKeepTheChosenKindsDiscountsAndOpenToday() throws Exception {
		// Preferences are set through the application context, because on the first pass openList
		// has not yet started the activity.
		VebuPreferences preferences = VebuPreferences.getInstance(RuntimeEnvironment.getApplication());
		String[] kinds = { "Vegan Garten", "Grüne Ecke", "Kornblume", "Zum Anker" };
		int[] icons = { R.drawable.restaurant_type_pure_vegan, R.drawable.restaurant_type_vegan_friendly,
				R.drawable.restaurant_type_pure_vegetarian, R.drawable.restaurant_type_vegetarian_friendly };
		// Each pass enables exactly one kind; kinds[kind] is the only restaurant of that kind, and
		// icons[kind] is its list icon.
		for (int kind = 0; kind < 4; kind++) {
			preferences.setSearchPureVegan(kind == 0);
			preferences.setSearchConventionalVegan(kind == 1);
			preferences.setSearchPureVegetarian(kind == 2);
			preferences.setSearchConventionalVegetarian(kind == 3);
			ListView list = openList();
			assertEquals(Arrays.asList(kinds[kind]), names());
			assertEquals(icons[kind], icon((ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.list_restaurant_type_iv)));
			activity.onBackPressed();
			idle();
		}
		preferences.setSearchPureVegan(true);
		preferences.setSearchConventionalVegan(true);
		preferences.setSearchPureVegetarian(true);
		preferences.setSearchConventionalVegetarian(true);
		// With all kinds on, the discount filter leaves two entries, still in distance order.
		preferences.setSearchVebuDiscount(true);
		openList();
		assertEquals(Arrays.asList("Vegan Garten", "Kornblume"), names());
		activity.onBackPressed();
		idle();

		preferences.setSearchVebuDiscount(false);
		preferences.setSearchOpenToday(true);
		openList();
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so minus one indexes the codes; on
		// a Tuesday, 3 gives index 2, which is TU.
		String today = new String[] { "SU", "MO", "TU", "WE", "TH", "FR", "SA" }[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
		List<String> open = new ArrayList<String>();
		// Closing days of the four near restaurants in distance order. The empty string never
		// contains a code, so the third is always open, and contains also finds one code inside a
		// list such as TU,WE. The expected names therefore keep the distance order.
		String[] closed = { "MO", "SU", "", "TU,WE" };
		for (int i = 0; i < 4; i++) {
			if (!closed[i].contains(today)) {
				open.add(new String[] { "Vegan Garten", "Grüne Ecke", "Zum Anker", "Kornblume" }[i]);
			}
		}
		assertEquals(open, names());
	}

	@Test
	public void openOnWeekdayChecksThatDaysCode() {
		// codes[day - 1] is the code of Calendar day number day, 1 being Sunday.
		String[] codes = { "SU", "MO", "TU", "WE", "TH", "FR", "SA" };
		for (int day = 1; day <= 7; day++) {
			assertTrue(Helper.isRestaurantOpenOnWeekday(day, ""));
			assertFalse(Helper.isRestaurantOpenOnWeekday(day, codes[day - 1]));
			// With SU,MO closed, only days 1 and 2 are closed days; with WE,TH, only days 4 and 5
			// are.
			assertEquals(day > 2, Helper.isRestaurantOpenOnWeekday(day, "SU,MO"));
			assertEquals(day != 4 && day != 5, Helper.isRestaurantOpenOnWeekday(day, "WE,TH"));
		}
	}

	private Restaurant restaurant(String name, String rating, float distance) {
		// The 23 arguments line up with the fields of StubServer's restaurant records, with
		// country at 5 and rating at 20; only name, rating and distance matter to sorting.
		Restaurant r = new Restaurant("1", name, "", "", "", "DE", "0", "0", "", "", "", "", "", "", "", "0", "", "", "",
				"0", rating, "", "");
		r.setDistance(distance);
		return r;
	}

	@Test
	public void sortOrdersByDistanceNameAndRating() {
		Restaurant a = restaurant("Linde", "4", 12.5f), b = restaurant("Ahorn", "9.5", 30f), c = restaurant("Eiche", "", 0.8f);
		List<Restaurant> list = new ArrayList<Restaurant>(Arrays.asList(a, b, c));
		RestaurantFragment fragment = new RestaurantFragment();
		// sortList reorders the given list in place, as the asserts on the same list show.
		// Distances 0.8, 12.5 and 30 give c, a, b; names Ahorn, Eiche, Linde give b, c, a; ratings
		// 9.5, 4 and empty give b, a, c, so the empty rating sorts last.
		fragment.sortList(RestaurantSortPreferences.SORT_BY_DISTANCE, list);
		assertEquals(Arrays.asList(c, a, b), list);
		fragment.sortList(RestaurantSortPreferences.SORT_BY_NAME, list);
		assertEquals(Arrays.asList(b, c, a), list);
		fragment.sortList(RestaurantSortPreferences.SORT_BY_RATING, list);
		assertEquals(Arrays.asList(b, a, c), list);
	}
}
