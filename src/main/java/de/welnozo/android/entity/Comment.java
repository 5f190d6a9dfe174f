/*
 * Immutable holder for one restaurant comment: the constructor sets every field and only getters
 * follow. Restaurant.getComments builds these from the '~'-separated parts of its packed comment
 * string.
 */
package de.welnozo.android.entity;

import java.io.Serializable;

/**
 * A user's comment on a restaurant, with its date as "yyyy-MM-dd" and its rating from 0 to 10.
 */
public class Comment implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String date;
	/**
	 * Filled through Restaurant.parseRating, so a malformed rating in the packed string arrives
	 * here as 0.
	 */
	private float rating;
	private String text;

	public Comment(String name, String date, float rating, String text) {
		this.name = name;
		this.date = date;
		this.rating = rating;
		this.text = text;
	}

	public String getName() {
		return name;
	}

	public String getDate() {
		return date;
	}

	public float getRating() {
		return rating;
	}

	public String getText() {
		return text;
	}
}
