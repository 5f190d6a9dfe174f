/*
 * Holds one restaurant's fields as the server's strings deliver them, and turns some of them into
 * typed values only when asked. The rating becomes a float, the packed comment string becomes
 * Comment objects, an empty URL becomes null and the kind flags pick a drawable id. Nothing is
 * parsed in the constructor, so a malformed field only shows up when its getter runs. Distance is
 * the only field with a setter; it is set from outside after construction and is serialized like
 * every other field.
 */
package de.welnozo.android.entity;

import de.welnozo.android.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One restaurant of the server's list. The list is a single '|'-separated string in which each
 * restaurant takes 23 consecutive fields, in this order:
 * 
 * <pre>
 *  0 id            6 latitude         12 openingTimes   18 nomeat ("yes" or "")
 *  1 name          7 longitude        13 closed         19 vebuDiscount ("0" = none)
 *  2 street        8 telephoneNumber  14 description    20 rating (0..10, 0 = none)
 *  3 zip           9 fax              15 pictureId      21 ratingCount
 *  4 city         10 email            16 onlyvegan      22 comments
 *  5 country      11 url              17 vegan
 * </pre>
 * 
 * closed lists the weekday codes of the closing days, such as "SU,MO". comments holds the comments
 * separated by '^', each as "name~yyyy-MM-dd~rating~text".
 */
public class Restaurant implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String street;
	private String zip;
	private String city;
	private String latitude;
	private String longitude;
	private String telephoneNumber;
	private String url;
	private String openingTimes;
	private String closed;
	private String description;
	private String pictureId;
	private String onlyvegan;
	private String vegan;
	private String nomeat;
	private String vebuDiscount;
	/**
	 * Kept as raw text; getRating parses it on every call, so "7.5" gives 7.5f and "" gives 0.
	 */
	private String rating;
	/**
	 * Raw '^'-joined comment string, split apart again on each getComments call.
	 */
	private String comments;
	/**
	 * Stays 0 until setDistance is called.
	 */
	private float distance;

	/**
	 * Takes all 23 fields in the server's order, so a parser can pass consecutive array slots
	 * straight through.
	 */
	public Restaurant(String id, String name, String street, String zip, String city, String country,
			String latitude, String longitude, String telephoneNumber, String fax, String email, String url,
			String openingTimes, String closed, String description, String pictureId, String onlyvegan,
			String vegan, String nomeat, String vebuDiscount, String rating, String ratingCount, String comments) {
		this.id = id;
		this.name = name;
		this.street = street;
		this.zip = zip;
		this.city = city;
		this.latitude = latitude;
		this.longitude = longitude;
		this.telephoneNumber = telephoneNumber;
		this.url = url;
		this.openingTimes = openingTimes;
		this.closed = closed;
		this.description = description;
		this.pictureId = pictureId;
		this.onlyvegan = onlyvegan;
		this.vegan = vegan;
		this.nomeat = nomeat;
		this.vebuDiscount = vebuDiscount;
		this.rating = rating;
		this.comments = comments;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getStreet() {
		return street;
	}

	public String getZip() {
		return zip;
	}

	public String getCity() {
		return city;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getTelephoneNumber() {
		return telephoneNumber;
	}

	/**
	 * An empty field comes back as null, so callers show no web button.
	 */
	public String getUrl() {
		// Any non-empty value, even one of blanks, is returned unchanged.
		return "".equals(url) ? null : url;
	}

	public String getOpeningTimes() {
		return openingTimes;
	}

	public String getClosed() {
		return closed;
	}

	public String getDescription() {
		return description;
	}

	public String getPictureId() {
		return pictureId;
	}

	public String getOnlyvegan() {
		return onlyvegan;
	}

	public String getVegan() {
		return vegan;
	}

	public String getNomeat() {
		return nomeat;
	}

	public String getVebuDiscount() {
		return vebuDiscount;
	}

	public float getRating() {
		return parseRating(rating);
	}

	/**
	 * A missing or malformed rating counts as 0, which means no rating.
	 */
	private static float parseRating(String rating) {
		try {
			// A decimal comma such as "7,5" fails to parse here and also yields 0.
			return Float.parseFloat(rating);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Distance from the current location in km, set while the list is loaded.
	 */
	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public List<Comment> getComments() {
		// A fresh list is built on every call, so callers may change it without touching this
		// restaurant.
		List<Comment> result = new ArrayList<Comment>();
		// An empty comments field yields one empty element. That element splits into a single part
		// and fails the length check, giving an empty list.
		for (String comment : comments.split("\\^")) {
			// The limit of 4 keeps any '~' inside the text in parts[3]: "n~d~8~good~cheap" gives
			// the text "good~cheap".
			String[] parts = comment.split("~", 4);
			// Entries with fewer than four fields are skipped silently instead of failing the
			// whole list.
			if (parts.length == 4) {
				// The comment's own rating also goes through parseRating, so a malformed one
				// becomes 0.
				result.add(new Comment(parts[0], parts[1], parseRating(parts[2]), parts[3]));
			}
		}
		return result;
	}

	/**
	 * The icon of the restaurant's kind, told apart by the same flags the list filters on: pure
	 * vegan, vegan-friendly, pure vegetarian, and vegetarian-friendly for all others.
	 */
	public int getImageResourceTypeForRestaurant() {
		// The flags are checked from strictest to loosest, so a restaurant flagged both onlyvegan
		// and vegan gets the pure-vegan icon. The comparison ignores case, and a null flag simply
		// fails it.
		if ("yes".equalsIgnoreCase(onlyvegan)) {
			return R.drawable.restaurant_type_pure_vegan;
		} else if ("yes".equalsIgnoreCase(vegan)) {
			return R.drawable.restaurant_type_vegan_friendly;
		} else if ("yes".equalsIgnoreCase(nomeat)) {
			return R.drawable.restaurant_type_pure_vegetarian;
		}
		// Reached when no flag says "yes", including when all three are empty.
		return R.drawable.restaurant_type_vegetarian_friendly;
	}
}
