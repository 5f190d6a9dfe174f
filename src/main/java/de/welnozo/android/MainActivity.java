/*
 * Hosts one fragment container. On a fresh start it adds the dashboard fragment and may show a
 * survey dialog. Later search intents pass their trimmed query to whichever fragment fills the
 * container at that moment. The launch count and the last survey time sit in the shared
 * preferences object, so the survey choice depends on how often onCreate ran with no saved state.
 */
package de.welnozo.android;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import de.welnozo.android.ui.DashboardFragment;
import de.welnozo.android.ui.SearchReceiver;
import de.welnozo.android.ui.SurveyDialog;
import de.welnozo.android.util.Helper;
import de.welnozo.android.util.VebuPreferences;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class MainActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(R.drawable.ic_launcher);
		// Only layouts that hold the container get the dashboard. A null savedInstanceState means
		// the fragment manager is not restoring one, so adding it here does not create a duplicate
		// after rotation.
		if (findViewById(R.id.fragment_root_container) != null) {
			if (savedInstanceState == null) {
				DashboardFragment dashboardFragment = new DashboardFragment();
				getSupportFragmentManager()
						.beginTransaction()
						.add(R.id.fragment_root_container, dashboardFragment,
								"dashboardFragment").commit();
				showSurveyDialog();
			}
		}
	}
	
	// Shows the survey on the second start and then again at most every six months.
	private void showSurveyDialog() {
		VebuPreferences pref = VebuPreferences.getInstance(getApplicationContext());
		int count = pref.getStartedCount();
		long date = pref.getSurveyDate();
		// Both branches record when the survey was shown, so the six-month check measures from the
		// latest showing. The count is incremented after the check whatever the outcome.
		if (count == 2) {
			new SurveyDialog(this).show();
			pref.setSurveyDate(new GregorianCalendar().getTimeInMillis());
		} else if (count > 2) {
			Calendar surveyDate = new GregorianCalendar();
			surveyDate.setTimeInMillis(date);
			Calendar currentDate = new GregorianCalendar();
			// Moving now back six months and testing after() shows the dialog for a survey taken
			// seven months ago, since six months back is still a month later than it. A survey
			// taken five months ago does not show it.
			currentDate.add(GregorianCalendar.MONTH, -6);
			if (currentDate.after(surveyDate)) {
				new SurveyDialog(this).show();
				pref.setSurveyDate((new Date()).getTime());
			}
		}
		pref.incrementStartedCount();
	}

	@Override
	public void onNewIntent(Intent intent) {
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY).trim();
			Fragment currentFrag = getSupportFragmentManager()
					.findFragmentById(R.id.fragment_root_container);
			if (currentFrag instanceof SearchReceiver) {
				((SearchReceiver) currentFrag).searchReceived(query);
			}
			// Helper.searchItem is static and shared across the app. Collapsing it closes the
			// search view once the query has been passed on. It is null-checked before use.
			if (Helper.searchItem != null) {
				Helper.searchItem.collapseActionView();
			}
		}
	}
}
