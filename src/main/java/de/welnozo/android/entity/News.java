/*
 * Plain holder for one parsed feed item, filled once by the constructor. NewsFragment's rows show
 * its fields, shorten the description for display, and open its link when a row is tapped.
 */
package de.welnozo.android.entity;

/**
 * One item of the news feed. The original text is not shown, so it is not kept.
 */
public class News {

	private String title;
	private String link;
	private String description;
	private String date;

	public News(String title, String link, String description, String date, String origText) {
		this.title = title;
		this.link = link;
		this.description = description;
		this.date = date;
	}

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}

	public String getDescription() {
		return description;
	}

	public String getDate() {
		return date;
	}
}
