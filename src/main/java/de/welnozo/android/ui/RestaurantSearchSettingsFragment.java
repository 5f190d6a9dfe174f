/*
 * Shows the restaurant search settings screen and keeps it in step with the shared preferences
 * store. onCreateView inflates the layout, turns on the action bar's up arrow, fetches the
 * preferences singleton and fills each control from it. From then on, every checkbox or sort
 * change is written straight back through the two onCheckedChanged callbacks, with no separate
 * save step. The up arrow leaves the screen through the activity's back handling.
 */
package de.welnozo.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.actionbarsherlock.view.MenuItem;

import de.welnozo.android.R;
import de.welnozo.android.util.RestaurantSortPreferences;
import de.welnozo.android.util.VebuPreferences;

public class RestaurantSearchSettingsFragment extends ParentFragment implements CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

	private static final String TAG = RestaurantSearchSettingsFragment.class.getSimpleName();

	/**
	 * Assigned in onCreateView before any listener is attached, so the change callbacks can use it
	 * without a null check.
	 */
	private VebuPreferences vebuPreferences;

	/**
	 * Default constructor
	 */
	public RestaurantSearchSettingsFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so no layout parameters from the container apply to the root;
		// the fragment returns the view for the framework to attach.
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_restaurant_search_settings, null, false);

		getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Set that this fragment has an own menu
		setHasOptionsMenu(true);

		vebuPreferences = VebuPreferences.getInstance(getSherlockActivity());

		initViewFromPreferences(rootView);

		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue;
		// The up arrow, enabled in onCreateView, arrives as android.R.id.home and is handled by
		// going back; every other item goes to the parent class.
		switch (item.getItemId()) {
			// Back button
			case android.R.id.home:
				getSherlockActivity().onBackPressed();
				returnValue = true;
				break;
			// Other buttons
			default:
				returnValue = super.onOptionsItemSelected(item);
				break;
		}
		return returnValue;
	}

	/**
	 * Fills each control from the saved settings and then attaches this fragment as its listener.
	 * Each checkbox gets its value before its listener, so filling it writes nothing back. The
	 * radio group gets its listener first, so the check call below fires onCheckedChanged and
	 * stores the same sort value again.
	 */
	private void initViewFromPreferences(View v) {
		CheckBox openTodayCB = (CheckBox) v.findViewById(R.id.restaurant_open_today_cb);
		openTodayCB.setChecked(vebuPreferences.isSearchOpenToday());
		openTodayCB.setOnCheckedChangeListener(this);

		CheckBox convetionalVegetarianCB = (CheckBox) v.findViewById(R.id.restaurant_type_convential_vegetarian_cb);
		convetionalVegetarianCB.setChecked(vebuPreferences.isSearchConventionalVegetarian());
		convetionalVegetarianCB.setOnCheckedChangeListener(this);

		CheckBox pureVegetarianCB = (CheckBox) v.findViewById(R.id.restaurant_type_pure_vegetarian_cb);
		pureVegetarianCB.setChecked(vebuPreferences.isSearchPureVegetarian());
		pureVegetarianCB.setOnCheckedChangeListener(this);

		CheckBox convetionalVeganCB = (CheckBox) v.findViewById(R.id.restaurant_type_convential_vegetarian_vegan_cb);
		convetionalVeganCB.setChecked(vebuPreferences.isSearchConventionalVegan());
		convetionalVeganCB.setOnCheckedChangeListener(this);

		CheckBox pureVeganCB = (CheckBox) v.findViewById(R.id.restaurant_type_pure_vegan_cb);
		pureVeganCB.setChecked(vebuPreferences.isSearchPureVegan());
		pureVeganCB.setOnCheckedChangeListener(this);

		CheckBox vebuDiscountCB = (CheckBox) v.findViewById(R.id.restaurant_type_vebu_discount_cb);
		vebuDiscountCB.setChecked(vebuPreferences.isVebuDiscount());
		vebuDiscountCB.setOnCheckedChangeListener(this);

		// Radio Buttons
		RestaurantSortPreferences sortPreferences = vebuPreferences.getRestaurantSortPreferences();
		// The radio buttons also report to the CompoundButton callback, but their ids match no
		// case there, so only the RadioGroup callback stores the sort order.
		RadioButton distanceRadioButton = (RadioButton) v.findViewById(R.id.restaurant_sort_distance_rb);
		distanceRadioButton.setOnCheckedChangeListener(this);
		RadioButton nameRadioButton = (RadioButton) v.findViewById(R.id.restaurant_sort_name_rb);
		nameRadioButton.setOnCheckedChangeListener(this);
		RadioButton ratingRadioButton = (RadioButton) v.findViewById(R.id.restaurant_sort_rating_rb);
		ratingRadioButton.setOnCheckedChangeListener(this);

		RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.radioGroup1);
		radioGroup.setOnCheckedChangeListener(this);
		// getRestaurantSortPreferences always yields one of the three values, so exactly one
		// button ends up checked.
		if (sortPreferences == RestaurantSortPreferences.SORT_BY_DISTANCE) {
			radioGroup.check(R.id.restaurant_sort_distance_rb);
		} else if (sortPreferences == RestaurantSortPreferences.SORT_BY_NAME) {
			radioGroup.check(R.id.restaurant_sort_name_rb);
		} else if (sortPreferences == RestaurantSortPreferences.SORT_BY_RATING) {
			radioGroup.check(R.id.restaurant_sort_rating_rb);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each checkbox id maps to one setter, which commits at once; other ids, such as the sort
		// radio buttons, are ignored.
		switch (buttonView.getId()) {
			case R.id.restaurant_open_today_cb:
				vebuPreferences.setSearchOpenToday(isChecked);
				break;
			case R.id.restaurant_type_convential_vegetarian_cb:
				vebuPreferences.setSearchConventionalVegetarian(isChecked);
				break;
			case R.id.restaurant_type_pure_vegetarian_cb:
				vebuPreferences.setSearchPureVegetarian(isChecked);
				break;
			case R.id.restaurant_type_convential_vegetarian_vegan_cb:
				vebuPreferences.setSearchConventionalVegan(isChecked);
				break;
			case R.id.restaurant_type_pure_vegan_cb:
				vebuPreferences.setSearchPureVegan(isChecked);
				break;
			case R.id.restaurant_type_vebu_discount_cb:
				vebuPreferences.setSearchVebuDiscount(isChecked);
				break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// checkedId is the newly selected button; any other id, such as -1 when the group is
		// cleared, leaves the stored order unchanged.
		switch (checkedId) {
			case R.id.restaurant_sort_distance_rb:
				vebuPreferences.setRestaurantSortPreference(RestaurantSortPreferences.SORT_BY_DISTANCE);
				break;
			case R.id.restaurant_sort_name_rb:
				vebuPreferences.setRestaurantSortPreference(RestaurantSortPreferences.SORT_BY_NAME);
				break;
			case R.id.restaurant_sort_rating_rb:
				vebuPreferences.setRestaurantSortPreference(RestaurantSortPreferences.SORT_BY_RATING);
				break;
		}
	}

}
