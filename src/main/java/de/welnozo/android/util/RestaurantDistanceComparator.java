/*
 * Orders restaurants by ascending distance, parsing each distance string as a double.
 */
package de.welnozo.android.util;

import de.welnozo.android.entity.Restaurant;

import java.util.Comparator;

public class RestaurantDistanceComparator implements Comparator<Restaurant> {

	@Override
	public int compare(Restaurant arg0, Restaurant arg1) {
		int returnvalue = -1;
		// If either argument is null, the result is -1 whichever side it is on.
		if (arg0 == null || arg1 == null) {
			return returnvalue;
		}

		double dist0 = 0, dist1 = 0;
		// If parsing fails, that distance and any not yet parsed stay 0.
		try {
			dist0 = Double.valueOf(arg0.getDistance());
			dist1 = Double.valueOf(arg1.getDistance());
		} catch (NumberFormatException e) {
		}
		if (dist0 < dist1) {
			returnvalue = -1;
		} else if (dist0 > dist1) {
			returnvalue = 1;
		} else {
			returnvalue = 0;
		}

		return returnvalue;
	}
}
