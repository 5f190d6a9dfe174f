/*
 * Base class for the Robolectric tests. It starts StubServer once per class and clears the app's
 * static singletons before every test. Its helpers build MainActivity, rotate it and run the main
 * looper. Posted work such as AsyncTask results runs only when the looper is idled. That is why
 * every helper that triggers UI work ends with idle(), and why waitFor keeps idling while
 * background threads finish.
 */
package de.welnozo.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import de.welnozo.android.ui.InfoFragment;
import de.welnozo.android.ui.InfoVebuCardFragment;
import de.welnozo.android.ui.InfoVebuContactFragment;
import de.welnozo.android.ui.InfoVebuFragment;
import de.welnozo.android.ui.InfoVebuImpressumFragment;
import de.welnozo.android.ui.InfoVebuNewsletterFragment;
import de.welnozo.android.ui.InfoVebuVeggieAboFragment;
import de.welnozo.android.util.Helper;
import de.welnozo.android.util.VebuPreferences;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.StubServer;

/**
 * Starts the stand-in server and MainActivity the way the launcher does, and runs the main looper
 * while the app's background tasks talk to the server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Set by start and replaced by rotate, because recreate builds a new activity object.
	 */
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	/** Robolectric keeps one sandbox for all tests, so the app's static singletons would carry over. */
	@Before
	public void resetSingletons() throws Exception {
		// Each listed class must declare a static field named exactly "instance", or
		// getDeclaredField throws and every test fails in setup. A class that gains such a
		// singleton must be added here.
		for (Class<?> c : new Class<?>[] { VebuPreferences.class, InfoFragment.class, InfoVebuFragment.class,
				InfoVebuCardFragment.class, InfoVebuNewsletterFragment.class, InfoVebuVeggieAboFragment.class,
				InfoVebuContactFragment.class, InfoVebuImpressumFragment.class }) {
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			// Passing a null target is how Field.set writes a static field.
			instance.set(null, null);
		}
		Helper.searchItem = null;
	}

	protected MainActivity start() {
		// setup() runs create, start and resume and makes the activity visible, so its views exist
		// and are laid out for findViewById and isShown.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		return activity;
	}

	/** Rotates the device: the activity is destroyed and built again from its saved state. */
	protected void rotate() {
		// The fresh activity restores its fragments from saved state during recreate, and idle()
		// then runs what that restore posted.
		controller.recreate();
		activity = controller.get();
		idle();
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 400 rounds of 25 ms make the ten seconds; the condition is checked before each sleep, so
		// a condition that already holds costs nothing.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			idle();
		}
		// Checked once more after the loop, so a timeout fails here rather than in a later and
		// less clear assertion.
		assertTrue(condition.getAsBoolean());
	}

	protected void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	protected boolean shown(int id) {
		View view = activity.findViewById(id);
		// isShown also needs every ancestor to be visible and attached, so a view inside a page
		// that is gone or hidden counts as not shown.
		return view != null && view.isShown();
	}
}
