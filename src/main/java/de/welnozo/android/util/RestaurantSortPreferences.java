/*
 * Lists the three sort orders; their ordinals are the integers saved for the sort preference.
 */
package de.welnozo.android.util;

public enum RestaurantSortPreferences {
	SORT_BY_DISTANCE, SORT_BY_NAME, SORT_BY_RATING;

	public static RestaurantSortPreferences fromInteger(int n) {
		switch (n) {
			case 0:
				return SORT_BY_DISTANCE;
			case 1:
				return SORT_BY_NAME;
			case 2:
				return SORT_BY_RATING;
		}
		// Any value other than 0, 1 or 2 falls back to distance.
		return SORT_BY_DISTANCE;
	}
}
