package de.welnozo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

	@Test
	public void startShowsTheDashboardUnderTheAppName() {
		start();
		assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
		for (int id : new int[] { R.id.home_btn_news, R.id.home_btn_restaurants, R.id.home_btn_faq, R.id.home_btn_about }) {
			assertTrue(shown(id));
		}
	}
}
