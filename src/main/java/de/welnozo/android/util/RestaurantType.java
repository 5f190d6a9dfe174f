/*
 * Declares an enum type with no constants.
 */
package de.welnozo.android.util;

public enum RestaurantType {

	;
}
