/*
 * Checks the dashboard right after launch, the daily quote from StubServer with its dialog and its
 * reuse offline, and when the survey dialog appears by start count and by the age of the last
 * survey date. The quote expectations are read from the same data file the server serves. The
 * survey test first seeds the server with earlier answers through plain URL requests, so the
 * result shares can be predicted.
 */
package de.welnozo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import de.welnozo.android.ui.QuoteDialog;
import de.welnozo.android.ui.SurveyDialog;
import de.welnozo.android.util.VebuPreferences;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTestBase {

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void startShowsTheDashboardUnderTheAppName() {
		start();
		assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
		for (int id : new int[] { R.id.home_btn_news, R.id.home_btn_restaurants, R.id.home_btn_faq, R.id.home_btn_about }) {
			assertTrue(shown(id));
		}
	}

	@Test
	public void dailyQuoteComesFromTheServerAndStaysOffline() throws Exception {
		start();
		waitFor(() -> text(activity.getWindow().getDecorView(), R.id.quote_text_tv).length() > 0);
		String quote = text(activity.getWindow().getDecorView(), R.id.quote_text_tv);
		String author = text(activity.getWindow().getDecorView(), R.id.quote_author_tv);
		// Lines starting with '#' are skipped and every other line is split into at most five '|'
		// fields. The test takes field 0 as the text, field 1 as the source, and fields 3 and 2
		// joined as the author.
		List<String[]> served = Files.readAllLines(Paths.get("stubs/data/quotes.txt"), StandardCharsets.UTF_8).stream()
				.filter(l -> !l.startsWith("#")).map(l -> l.split("\\|", 5)).collect(Collectors.toList());
		// The shown quote is found by its text, so the test holds whichever line the server
		// picked.
		String[] line = served.stream().filter(q -> q[0].equals(quote)).findFirst().get();
		assertEquals(line[3] + " " + line[2], author);

		click(R.id.dashboard_quote_layout);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof QuoteDialog);
		View content = dialog.findViewById(R.id.dialog_quote_text).getRootView();
		assertEquals(activity.getString(R.string.quote_of_the_day), text(content, R.id.dialog_quote_title));
		assertEquals(quote, text(content, R.id.dialog_quote_text));
		assertEquals(author, text(content, R.id.dialog_quote_author));
		// An empty source shows as an empty string; any other source is wrapped in parentheses.
		assertEquals(line[1].isEmpty() ? "" : "(" + line[1] + ")", text(content, R.id.dialog_quote_quoteSource));
		content.findViewById(R.id.dialog_quote_close_btn).performClick();
		assertTrue(!dialog.isShowing());

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the next start must show the quote it kept from before.
		shadowOf(cm).setActiveNetworkInfo(null);
		start();
		assertEquals(quote, text(activity.getWindow().getDecorView(), R.id.quote_text_tv));
		assertEquals(author, text(activity.getWindow().getDecorView(), R.id.quote_author_tv));
	}

	@Test
	public void surveyShowsOnTheThirdStartAndAgainAfterSixMonths() throws Exception {
		// Three earlier answers, so the shares are defined whether or not this answer is counted yet.
		for (String user : new String[] { "a", "b", "c" }) {
			// Each response is read to the end so the server has stored the answer before the app
			// starts.
			try (InputStream in = new URL("http://survey.example/saveAnswer_object.php?userid=" + user + "&answer=0").openStream()) {
				in.readAllBytes();
			}
		}
		// Two starts must not show the survey and the third must; the start count carries over
		// between the activities built within one test.
		start();
		start();
		assertNull(ShadowDialog.getLatestDialog());
		start();
		Dialog survey = ShadowDialog.getLatestDialog();
		assertTrue(survey instanceof SurveyDialog && survey.isShowing());
		View content = survey.findViewById(R.id.survey_row_vegan).getRootView();
		// Dismiss stays hidden until an answer is chosen.
		assertTrue(content.findViewById(R.id.survey_dismiss_btn).getVisibility() != View.VISIBLE);

		content.findViewById(R.id.survey_row_vegan).performClick();
		assertEquals(View.VISIBLE, content.findViewById(R.id.survey_dismiss_btn).getVisibility());
		waitFor(() -> content.findViewById(R.id.survey_vegan_result).getVisibility() == View.VISIBLE);
		String shares = text(content, R.id.survey_flexitarian_result) + " " + text(content, R.id.survey_vegetarian_result)
				+ " " + text(content, R.id.survey_vegvegan_result) + " " + text(content, R.id.survey_vegan_result);
		// Three earlier answers of 0 plus this vegan answer give 3/4 = 75.00% in the first share
		// and 1/4 = 25.00% vegan; if the new answer is not counted yet, the first share is 3/3 =
		// 100.00%.
		assertTrue(shares, shares.equals("75.00% 0.00% 0.00% 25.00%") || shares.equals("100.00% 0.00% 0.00% 0.00%"));
		content.findViewById(R.id.survey_dismiss_btn).performClick();
		assertTrue(!survey.isShowing());

		// Clears the recorded dialogs, so the next checks see only dialogs from later starts.
		ShadowDialog.reset();
		VebuPreferences preferences = VebuPreferences.getInstance(activity);
		// A survey date 150 days back is too recent for the survey to show again, while 200 days
		// back is old enough; the two values bracket the six-month limit.
		preferences.setSurveyDate(System.currentTimeMillis() - 150L * 24 * 3600 * 1000);
		start();
		assertNull(ShadowDialog.getLatestDialog());
		preferences.setSurveyDate(System.currentTimeMillis() - 200L * 24 * 3600 * 1000);
		start();
		assertTrue(ShadowDialog.getLatestDialog() instanceof SurveyDialog);
	}
}
