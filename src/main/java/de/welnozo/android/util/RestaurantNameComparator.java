/*
 * Orders restaurants by name with String.compareTo, which is case-sensitive and goes by character
 * code.
 */
package de.welnozo.android.util;

import de.welnozo.android.entity.Restaurant;

import java.util.Comparator;

public class RestaurantNameComparator implements Comparator<Restaurant> {

	@Override
	public int compare(Restaurant arg0, Restaurant arg1) {
		return arg0.getName().compareTo(arg1.getName());
	}
}
