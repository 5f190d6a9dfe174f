/*
 * Wraps the app's default SharedPreferences in one process-wide object. It stores the search
 * filters, the restaurant sort order, a start counter, the last survey date and a generated app
 * ID. Each getter supplies its own default when its key is absent, and each setter commits at
 * once. The instance is built on the first getInstance call, from the context passed then.
 */
package de.welnozo.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Random;

/**
 * Singleton for managing the {@code SharedPreferences}.
 * 
 */
public class VebuPreferences {

	// SharedPreferences Keys
	private static final String RESTAURANT_SORT_PREFERENCE = "RESTAURANT_SORT_PREFERENCE";
	/**
	 * These strings are the names the values are saved under; renaming one leaves values already
	 * saved unread.
	 */
	private static final String RESTAURANT_IS_CONVENTIONAL_VEGETARIAN = "RESTAURANT_IS_CONVENTIONAL_VEGETARIAN";
	private static final String RESTAURANT_IS_PURE_VEGETARIAN = "RESTAURANT_IS_PURE_VEGETARIAN";
	private static final String RESTAURANT_IS_CONVENTIONAL_VEGAN = "RESTAURANT_IS_CONVENTIONAL_VEGAN";
	private static final String RESTAURANT_IS_PURE_VEGAN = "RESTAURANT_IS_PURE_VEGAN";
	private static final String RESTAURANT_IS_SEARCH_OPEN_TODAY = "RESTAURANT_OPEN_TODAY";
	private static final String ID = "ID";
	private static final String STARTED_COUNT = "STARTED_COUNT";
	private static final String LAST_SURVEY_DATE = "LAST_SURVEY_DATE";
	private static final String RESTAURANT_IS_VEBU_DISCOUNT = "RESTAURANT_IS_VEBU_DISCOUNT";

	private SharedPreferences sharedPreferences;

	private static VebuPreferences instance;

	private VebuPreferences(Context context) {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Returns the instance of this singleton. If there is no one, this method will create one.
	 * 
	 * @param context
	 *            The application context.
	 * @return The instance of this singleton.
	 */
	public static VebuPreferences getInstance(Context context) {
		// Later calls ignore their context and return the instance built from the first one.
		if (instance == null) {
			instance = new VebuPreferences(context);
		}
		return instance;
	}

	/**
	 * Get the restaurant sort preference, defaults to {@code RestaurantSortPreferences.SORT_BY_DISTANCE}
	 * 
	 * @return The current restaurant sort preference.
	 */
	public RestaurantSortPreferences getRestaurantSortPreferences() {
		// Read as an int that is 0 when unset, which maps to distance.
		return RestaurantSortPreferences.fromInteger(sharedPreferences.getInt(RESTAURANT_SORT_PREFERENCE, 0));
	}

	/**
	 * Set the restaurant sort preference.
	 * 
	 * @param restaurantSortPreference
	 *            The new sort preference.
	 */
	public void setRestaurantSortPreference(RestaurantSortPreferences restaurantSortPreference) {
		// Saves the ordinal, so the enum's declaration order must keep matching fromInteger's 0,
		// 1, 2 mapping, or saved values read back as a different order.
		sharedPreferences.edit().putInt(RESTAURANT_SORT_PREFERENCE, restaurantSortPreference.ordinal()).commit();
	}

	public boolean isSearchOpenToday() {
		return sharedPreferences.getBoolean(RESTAURANT_IS_SEARCH_OPEN_TODAY, false);
	}

	public void setSearchOpenToday(boolean searchOpenToday) {
		sharedPreferences.edit().putBoolean(RESTAURANT_IS_SEARCH_OPEN_TODAY, searchOpenToday).commit();
	}

	public boolean isSearchConventionalVegetarian() {
		// The four restaurant-type filters default to true, while the open-today and discount
		// filters default to false.
		return sharedPreferences.getBoolean(RESTAURANT_IS_CONVENTIONAL_VEGETARIAN, true);
	}

	public void setSearchConventionalVegetarian(boolean searchConventionalVegetarian) {
		sharedPreferences.edit().putBoolean(RESTAURANT_IS_CONVENTIONAL_VEGETARIAN, searchConventionalVegetarian)
				.commit();
	}

	public boolean isSearchPureVegetarian() {
		return sharedPreferences.getBoolean(RESTAURANT_IS_PURE_VEGETARIAN, true);
	}

	public void setSearchPureVegetarian(boolean searchPureVegetarian) {
		sharedPreferences.edit().putBoolean(RESTAURANT_IS_PURE_VEGETARIAN, searchPureVegetarian).commit();
	}

	public boolean isSearchConventionalVegan() {
		return sharedPreferences.getBoolean(RESTAURANT_IS_CONVENTIONAL_VEGAN, true);
	}

	public void setSearchConventionalVegan(boolean searchConventionalVegan) {
		sharedPreferences.edit().putBoolean(RESTAURANT_IS_CONVENTIONAL_VEGAN, searchConventionalVegan).commit();
	}

	public boolean isSearchPureVegan() {
		return sharedPreferences.getBoolean(RESTAURANT_IS_PURE_VEGAN, true);
	}

	public void setSearchPureVegan(boolean searchPureVegan) {
		sharedPreferences.edit().putBoolean(RESTAURANT_IS_PURE_VEGAN, searchPureVegan).commit();
	}

	public boolean isVebuDiscount() {
		return sharedPreferences.getBoolean(RESTAURANT_IS_VEBU_DISCOUNT, false);
	}

	public void setSearchVebuDiscount(boolean searchVebuDiscount) {
		sharedPreferences.edit().putBoolean(RESTAURANT_IS_VEBU_DISCOUNT, searchVebuDiscount).commit();
	}

	public int getStartedCount() {
		return sharedPreferences.getInt(STARTED_COUNT, 0);
	}

	public void incrementStartedCount() {
		// Starts from 0 when nothing is saved, so the first call stores 1.
		int startedCount = getStartedCount();
		startedCount++;
		sharedPreferences.edit().putInt(STARTED_COUNT, startedCount).commit();
	}

	public long getSurveyDate() {
		// 0 when no survey date has been saved.
		return sharedPreferences.getLong(LAST_SURVEY_DATE, 0);
	}

	public void setSurveyDate(long surveyDate) {
		sharedPreferences.edit().putLong(LAST_SURVEY_DATE, surveyDate).commit();
	}

	public String getAppId() {
		String id = sharedPreferences.getString(ID, "");
		// An ID is generated only when none is saved, and is then committed so every later call
		// returns the same value. It joins a full-range random int, which may be negative, with a
		// number from 0 to 998; for example, -1234 and 42 give -123442.
		if ("".equals(id)) {
			Random r = new Random();
			id = String.valueOf(r.nextInt()) + String.valueOf(r.nextInt(999));
			sharedPreferences.edit().putString(ID, id).commit();
		}
		return id;
	}
}
