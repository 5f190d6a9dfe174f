/*
 * Orders restaurants by descending rating, so the best-rated comes first.
 */
package de.welnozo.android.util;

import de.welnozo.android.entity.Restaurant;

import java.util.Comparator;

public class RestaurantRatingComparator implements Comparator<Restaurant> {

	@Override
	public int compare(Restaurant arg0, Restaurant arg1) {
		int returnValue = -1;
		if (arg0 == null || arg1 == null) {
			return returnValue;
		}

		double rat0 = 0, rat1 = 0;
		try {
			rat0 = Double.valueOf(arg0.getRating());
			rat1 = Double.valueOf(arg1.getRating());
		} catch (NumberFormatException e) {
		}
		// Reversed signs put higher ratings first: 4.5 against 3.0 returns -1.
		if (rat0 < rat1) {
			returnValue = 1;
		} else if (rat0 > rat1) {
			returnValue = -1;
		} else {
			returnValue = 0;
		}

		return returnValue;
	}
}
