/*
 * Opens the FAQ from the dashboard and checks the sticky-header list against the string array
 * R.array.faq and the answers in FaqArray. The checks cover the row count, the chapter headers,
 * the number prefix of every row, the detail page a tap opens, and search filtering that survives
 * a rotation. Searches reach the activity as ACTION_SEARCH intents through the controller's
 * newIntent, the way the system delivers them.
 */
package de.welnozo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.text.Html;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import de.welnozo.android.adapter.FAQAdapter;
import de.welnozo.android.util.FaqArray;

import org.junit.Test;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class FaqTest extends AppTestBase {

	private StickyListHeadersListView openFaq() {
		start();
		click(R.id.home_btn_faq);
		return (StickyListHeadersListView) activity.findViewById(R.id.list);
	}

	private void tap(StickyListHeadersListView list, int position) {
		ListView wrapped = list.getWrappedList();
		// The wrapped list only creates children for rows inside its laid-out height. It is
		// therefore measured and given a very tall frame before the shadow clicks a row deep in
		// the list, such as row 61.
		wrapped.measure(0, 0);
		wrapped.layout(0, 0, 480, 100000);
		shadowOf(wrapped).performItemClick(position);
		idle();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsAllEntriesUnderTheirChapterHeaders() {
		StickyListHeadersListView list = openFaq();
		ListAdapter adapter = list.getAdapter();
		// 69 rows in all; the other tests rely on the same total.
		assertEquals(69, adapter.getCount());
		FAQAdapter faq = (FAQAdapter) adapter;
		// The first header is compared literally and the others against FAQAdapter.headerTexts.
		// Row 20 lies in the third chapter and row 68 in the eleventh.
		assertEquals("1 Einleitung", header(faq, 0, list));
		assertEquals(FAQAdapter.headerTexts[2], header(faq, 20, list));
		assertEquals(FAQAdapter.headerTexts[10], header(faq, 68, list));
	}

	private String header(FAQAdapter adapter, int position, StickyListHeadersListView list) {
		// No convertView is passed, so getHeaderView builds a fresh header for that position.
		return ((TextView) adapter.getHeaderView(position, null, list).findViewById(R.id.text)).getText().toString();
	}

	@Test
	public void everyEntryOpensTheAnswerMarkedWithItsNumber() {
		String[] entries = openFaq().getContext().getResources().getStringArray(R.array.faq);
		int row = 0;
		for (int chapter = 0; chapter < FaqArray.answers.length; chapter++) {
			for (int answer = 0; answer < FaqArray.answers[chapter].length; answer++, row++) {
				// Chapter 0 has a single row numbered just "1"; later rows are "chapter.answer".
				// So row 1 (chapter 1, answer 0) must start with "2.1 ", and the row counter keeps
				// running across chapters.
				String expected = chapter == 0 ? "1" : (chapter + 1) + "." + (answer + 1);
				assertTrue(entries[row], entries[row].startsWith(expected + " "));
			}
		}
		assertEquals(69, row);

		tap((StickyListHeadersListView) activity.findViewById(R.id.list), 1);
		// substring(4) strips the four-character prefix "2.1 ", which leaves the title the detail
		// page shows.
		assertEquals(entries[1].substring(4), text(R.id.fragment_faq_details_title_tv));
		assertEquals(Html.fromHtml(FaqArray.answers[1][0]).toString(), text(R.id.fragment_faq_details_tv));

		activity.onBackPressed();
		idle();
		// The list is looked up again after going back instead of reusing the earlier reference.
		tap((StickyListHeadersListView) activity.findViewById(R.id.list), 61);
		// Row 61 is the first entry of chapter 10, so its answer is answers[9][0].
		assertTrue(text(R.id.fragment_faq_details_title_tv), entries[61].startsWith("10.1 "));
		assertEquals(Html.fromHtml(FaqArray.answers[9][0]).toString(), text(R.id.fragment_faq_details_tv));
	}

	@Test
	public void searchKeepsMatchingEntriesAndStarRestoresAll() {
		openFaq();
		search("MILCH");
		ListAdapter filtered = ((StickyListHeadersListView) activity.findViewById(R.id.list)).getAdapter();
		// The filter must drop some rows and keep some; an upper-case query matching lower-cased
		// text shows that matching ignores case.
		assertTrue(filtered.getCount() > 0 && filtered.getCount() < 69);
		for (int i = 0; i < filtered.getCount(); i++) {
			assertTrue(((String) filtered.getItem(i)).toLowerCase().contains("milch"));
		}
		// After rotation the filtered count and the Up arrow must both survive.
		rotate();
		assertEquals(filtered.getCount(), ((StickyListHeadersListView) activity.findViewById(R.id.list)).getAdapter().getCount());
		assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		// "*" is the query that restores the full list.
		search("*");
		assertEquals(69, ((StickyListHeadersListView) activity.findViewById(R.id.list)).getAdapter().getCount());
	}

	private void search(String query) {
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
		idle();
	}
}
