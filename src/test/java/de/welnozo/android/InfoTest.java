/*
 * Drives the news page, the info menu and its pages, both e-mail sign-up forms, the address
 * validator and Up navigation through the running app. StubServer supplies the feed and records
 * the subscriptions. Each test starts the activity itself, clicks through views, and reads the
 * results from the fragment container, the started intents and toasts.
 */
package de.welnozo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.welnozo.android.ui.DashboardFragment;
import de.welnozo.android.ui.InfoFragment;
import de.welnozo.android.ui.InfoVebuContactFragment;
import de.welnozo.android.ui.InfoVebuFragment;
import de.welnozo.android.util.EmailValidator;
import de.welnozo.android.util.Helper;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

public class InfoTest extends AppTestBase {

	private Fragment current() {
		// The visible page is whichever fragment sits in the root container.
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_root_container);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private Intent nextStarted() {
		// Removes and returns the oldest intent the activity started and not yet checked, so
		// successive calls follow the order of the clicks.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void newsListsTheFeedAndOpensAnItemsLink() throws Exception {
		start();
		click(R.id.home_btn_news);
		ListView list = (ListView) activity.findViewById(R.id.news_lv);
		// The download runs on a background thread, so the test waits until the adapter holds the
		// server's three items.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.list_news_title);
		assertEquals("Neuer Restaurantführer erschienen", row.getText().toString());
		View second = list.getAdapter().getView(1, null, list);
		// The expected date comes from passing the item day's epoch seconds at UTC midnight
		// through the same Helper formatter the app uses.
		String seconds = String.valueOf(LocalDate.parse("2026-11-20").atStartOfDay().toEpochSecond(ZoneOffset.UTC));
		assertEquals(Helper.getDateFromSecondString(seconds), ((TextView) second.findViewById(R.id.list_news_date)).getText());
		String description = ((TextView) second.findViewById(R.id.list_news_description)).getText().toString();
		// The description is shortened to 150 characters plus "...", so at most 153.
		assertTrue(description, description.startsWith("Vier Wochen lang") && description.endsWith("...")
				&& description.length() <= 153);

		// performItemClick calls the fragment's listener the way a real tap on position 1 would.
		list.performItemClick(second, 1, 1);
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.association.example/news/mensa", view.getDataString());
	}

	@Test
	public void infoMenuOpensEachPage() {
		start();
		// Opened here through the options menu; the other tests use the dashboard's about button.
		shadowOf(activity).clickMenuItem(R.id.menu_about);
		idle();
		assertTrue(current() instanceof InfoFragment);

		click(R.id.info_about_vebu_tv);
		assertTrue(current() instanceof InfoVebuFragment);
		activity.onBackPressed();
		idle();

		click(R.id.info_about_vebu_card_tv);
		// The card page's buttons open web pages directly, so each click is checked through the
		// intent it started.
		click(R.id.about_vebu_become_member_btn);
		assertEquals("http://association.example/association/unterstuetzen/mitgliedschaft/antragsformular",
				nextStarted().getDataString());
		click(R.id.vebu_card_partner_btn);
		assertEquals("http://www.association.example/lifestyle/card/card-partner", nextStarted().getDataString());
		activity.onBackPressed();
		idle();

		click(R.id.info_contact_tv);
		assertTrue(current() instanceof InfoVebuContactFragment);
		activity.onBackPressed();
		idle();

		click(R.id.info_impressum_tv);
		// The impressum's section headers are included layouts, so each is read through its own
		// text view.
		assertEquals(activity.getString(R.string.projectLead_header),
				((TextView) activity.findViewById(R.id.fragment_info_impressum_project_lead).findViewById(R.id.text)).getText());
		assertEquals(activity.getString(R.string.copyright_header),
				((TextView) activity.findViewById(R.id.fragment_info_impressum_copyright).findViewById(R.id.text)).getText());
		activity.onBackPressed();
		idle();

		click(R.id.info_report_problem_tv);
		// The problem report goes through a chooser, and the chooser's wrapped intent carries the
		// recipient address.
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	/**
	 * Shared by both sign-up tests. A click on the empty field must show the invalid-address
	 * error, and a valid address must reach the given list. A third request is then held back
	 * until the page has been left, to check that its late answer neither crashes the detached
	 * page nor gets lost on the server.
	 */
	private void signUp(int entry, int field, int button, String list, String email) throws Exception {
		start();
		click(R.id.home_btn_about);
		click(entry);
		EditText et = (EditText) activity.findViewById(field);
		// The field starts empty, so this first click must fail validation and send nothing.
		click(button);
		assertEquals(activity.getString(R.string.invalid_email), et.getError().toString());

		et.setText(email);
		click(button);
		// The form clears itself once the server has answered, which is the signal to go on.
		waitFor(() -> et.getText().length() == 0);
		assertEquals(activity.getString(R.string.submitted), ShadowToast.getTextOfLatestToast());
		assertTrue(StubServer.subscribers(list).contains(email));

		// Leaving the page while the request runs: the answer arrives for a detached page.
		List<Runnable> requests = new ArrayList<Runnable>();
		// From here on AsyncTasks are only queued, so the third request runs when the test
		// decides.
		ShadowPausedAsyncTask.overrideExecutor(requests::add);
		et.setText("weg@example.org");
		click(button);
		activity.onBackPressed();
		// Lets the back navigation and any timed UI work finish before the held request runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Only one request was queued, so index 0 is that request; it runs on the test thread, and
		// its result is posted to the looper that the next idle() runs.
		requests.get(0).run();
		idle();
		// The address is still recorded although no page is left to show the result.
		assertTrue(StubServer.subscribers(list).contains("weg@example.org"));
	}

	@Test
	public void eachInfoPageIsRebuiltAfterRotationAndOpensAgainAfterwards() {
		start();
		click(R.id.home_btn_about);
		// For each info entry: open it, rotate, check the same page class comes back, leave, then
		// open it again to make sure the shared page still shows a view.
		for (int entry : new int[] { R.id.info_about_vebu_tv, R.id.info_about_vebu_card_tv, R.id.info_subscribe_to_newsletter_tv,
				R.id.info_veggie_abo_tv, R.id.info_contact_tv, R.id.info_impressum_tv }) {
			click(entry);
			Class<?> page = current().getClass();
			rotate();
			assertEquals(page, current().getClass());
			activity.onBackPressed();
			idle();
			click(entry);
			assertEquals(page, current().getClass());
			// isShown catches a page that sits in the container but whose view never got attached.
			assertTrue(current().getView().isShown());
			activity.onBackPressed();
			idle();
		}
	}

	@Test
	public void newsletterSignupSendsTheAddressOnTheNewsletterList() throws Exception {
		signUp(R.id.info_subscribe_to_newsletter_tv, R.id.info_newsletter_et, R.id.info_subscribe_newsletter_btn,
				"newsletter", "leser+news@example.org");
		assertFalse(StubServer.subscribers("veggieAbo").contains("leser+news@example.org"));
	}

	@Test
	public void veggieAboSignupSendsTheAddressOnTheVeggieAboList() throws Exception {
		signUp(R.id.info_veggie_abo_tv, R.id.info_veggie_abo_email_et, R.id.info_subscribe_veggieabo_btn,
				"veggieAbo", "abo@example.org");
		assertFalse(StubServer.subscribers("newsletter").contains("abo@example.org"));
	}

	@Test
	public void emailValidatorAcceptsPlausibleAddressesOnly() {
		EmailValidator validator = new EmailValidator();
		for (String ok : new String[] { "a@b.de", "first.last@mail.example.org", "x-y_z+tag@sub-domain.com" }) {
			assertTrue(ok, validator.validate(ok));
		}
		// Each bad case breaks one rule: empty, no domain, no '@', no local part, no dot in the
		// domain, a one-letter last label, a space, two '@', a dot before '@', and an empty label.
		for (String bad : new String[] { "", "name@", "no-at-sign", "@example.org", "a@b", "a@b.c", "a b@c.de",
				"a@@b.de", "a.@b.de", "a@b..de" }) {
			assertFalse(bad, validator.validate(bad));
		}
	}

	@Test
	public void upReturnsToTheDashboardFromAnyDepth() {
		start();
		click(R.id.home_btn_about);
		click(R.id.info_impressum_tv);
		// android.R.id.home is the Up arrow; from the impressum, two levels deep, it must clear
		// the whole back stack.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		idle();
		assertTrue(current() instanceof DashboardFragment);
		assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
		assertTrue(shown(R.id.home_btn_news));

		click(R.id.home_btn_news);
		shadowOf(activity).clickMenuItem(android.R.id.home);
		idle();
		assertTrue(current() instanceof DashboardFragment);
		// The news list is gone from the view tree, so the news page was removed rather than
		// hidden.
		assertNull(activity.findViewById(R.id.news_lv));
	}
}
