/*
 * Starts the app once and waits until the dashboard's daily quote has arrived from StubServer. It
 * then prints the action bar title, the four button labels and the quote with its author to
 * standard output. Beyond that wait it asserts nothing, and the wait fails if no quote shows
 * within ten seconds.
 */
package de.welnozo.android;

import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;

/**
 * Not a test: starts the stand-in server and the app's MainActivity under Robolectric, the host,
 * and prints what the dashboard shows. Run it with: mvn -q test -Dtest=Launcher
 */
public class Launcher extends AppTestBase {

	@Test
	public void run() throws Exception {
		start();
		TextView quote = (TextView) activity.findViewById(R.id.quote_text_tv);
		TextView author = (TextView) activity.findViewById(R.id.quote_author_tv);
		waitFor(() -> quote.getText().length() > 0);
		StringBuilder sb = new StringBuilder("\n== ").append(activity.getSupportActionBar().getTitle()).append(" ==\n");
		for (int id : new int[] { R.id.home_btn_news, R.id.home_btn_restaurants, R.id.home_btn_faq, R.id.home_btn_about }) {
			sb.append("[").append(((Button) activity.findViewById(id)).getText()).append("] ");
		}
		sb.append("\n\n\"").append(quote.getText()).append("\"\n  - ").append(author.getText()).append("\n");
		System.out.println(sb);
	}
}
