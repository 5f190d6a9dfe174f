/*
 * Runs a one-question diet survey in a title-less dialog. Tapping one of four rows sends answer
 * code 0 to 3, together with the app's stored ID, on a background thread. It then loads the
 * current totals and shows each answer's share as a percentage. A flag limits each dialog instance
 * to one submission, and the dismiss button is made visible once an answer is sent.
 */
package de.welnozo.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import de.welnozo.android.R;
import de.welnozo.android.util.Helper;
import de.welnozo.android.util.VebuPreferences;

public class SurveyDialog extends Dialog implements android.view.View.OnClickListener {

	private String TAG = SurveyDialog.class.getSimpleName();

	/**
	 * Set by the first submitResult call, so later row taps on the same dialog do nothing.
	 */
	private boolean surveySubmitted = false;
	private Button dismissBtn;

	public SurveyDialog(Context context) {
		super(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, because the window refuses feature requests once
		// content is added.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_survey);

		dismissBtn = (Button) findViewById(R.id.survey_dismiss_btn);
		dismissBtn.setOnClickListener(this);

		TableRow flexitarianRow = (TableRow) findViewById(R.id.survey_row_flexitarier);
		flexitarianRow.setOnClickListener(this);

		TableRow vegetarianRow = (TableRow) findViewById(R.id.survey_row_vegetarian);
		vegetarianRow.setOnClickListener(this);

		TableRow vegetarianMostlyVeganRow = (TableRow) findViewById(R.id.survey_row_vegetarian_mostly_vegan);
		vegetarianMostlyVeganRow.setOnClickListener(this);

		TableRow veganRow = (TableRow) findViewById(R.id.survey_row_vegan);
		veganRow.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.survey_row_flexitarier:
				submitResult(0);
				break;
			case R.id.survey_row_vegetarian:
				submitResult(1);
				break;
			case R.id.survey_row_vegetarian_mostly_vegan:
				submitResult(2);
				break;
			case R.id.survey_row_vegan:
				submitResult(3);
				break;
			case R.id.survey_dismiss_btn:
				dismiss();
				break;

		}
	}

	public void submitResult(int result) {
		// Test if the survey has already been submitted from this dialog
		if (!surveySubmitted) {
			VebuPreferences vebuPreferences = VebuPreferences.getInstance(getContext());
			String id = vebuPreferences.getAppId();
			final String url = "http://survey.example/saveAnswer_object.php?secret=YOUR_SECRET&userid=" + id
					+ "&answer=" + result;

			// Submit the survey in a background thread
			new Thread() {
				public void run() {
					// The reply is discarded; fetchUrl returns an empty string instead of throwing
					// on an IO failure, so the thread just ends.
					Helper.fetchUrl(url, "UTF-8");
				};
			}.start();

			// Set right after starting the send, whether or not the send succeeds, so the answer
			// is not sent twice from this dialog.
			surveySubmitted = true;

			// The totals are requested only when a network is up or connecting; otherwise a short
			// toast reports that there is no connection.
			if (Helper.isOnline(getContext())) {
				new GetResultsTask().execute();
			} else {
				Toast.makeText(getContext(), "Keine Internetverbindung vorhanden", Toast.LENGTH_SHORT).show();
			}
			dismissBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Loads the answer totals off the main thread; onPostExecute runs on the main thread, so it
	 * can write into the dialog's views.
	 */
	private class GetResultsTask extends AsyncTask<Void, Void, String> {

		private static final String resultsUrl = "http://survey.example/getAnswers_object.php";

		@Override
		protected void onPreExecute() {
			Log.d(TAG, "onPreExecute() entered");
		}

		@Override
		protected String doInBackground(Void... params) {
			Log.d(TAG, "doInBackground() entered");
			return Helper.fetchUrl(resultsUrl, "UTF-8");
		}

		@Override
		protected void onPostExecute(String retrievedText) {
			Log.d(TAG, "onPostExecute() entered");

			// Nothing to show if fetching the results failed
			if (retrievedText == null || retrievedText.length() == 0) {
				return;
			}

			// The reply is a pipe-separated list of counts, one per answer code; the pipe is
			// escaped because split takes a regular expression.
			String[] results = retrievedText.split("\\|");

			// Nothing to show if the results are incomplete
			if (results.length < 4) {
				return;
			}

			// Every field, including any beyond the fourth, is parsed and added to the total; one
			// unparseable field cancels the whole display.
			int[] counts = new int[results.length];
			int complete = 0;
			try {
				for (int i = 0; i < results.length; i++) {
					counts[i] = Integer.parseInt(results[i].trim());
					complete += counts[i];
				}
			} catch (NumberFormatException e) {
				Log.w(TAG, "Could not parse survey results", e);
				return;
			}

			// Calculate the percentages of the results; with no answers counted yet each is 0%
			if (complete == 0) {
				// Prevents division by zero: with all counts at 0, each share comes out as 0
				// instead of NaN.
				complete = 1;
			}
			// Example: a reply of 10|20|5|15 gives a total of 50, so the shares are 20, 40, 10 and
			// 30 percent.
			double flexitarian = ((double) counts[0] / complete) * 100;
			double vegetarian = ((double) counts[1] / complete) * 100;
			double vegvegan = ((double) counts[2] / complete) * 100;
			double vegan = ((double) counts[3] / complete) * 100;

			// Set the textfield and make them visible
			TextView flexetarianResult = (TextView) findViewById(R.id.survey_flexitarian_result);
			flexetarianResult.setVisibility(View.VISIBLE);
			// Formatted with two decimals in the default locale, so the decimal separator follows
			// the device setting.
			flexetarianResult.setText(String.format("%.2f", flexitarian) + "%");

			TextView vegetarianResult = (TextView) findViewById(R.id.survey_vegetarian_result);
			vegetarianResult.setVisibility(View.VISIBLE);
			vegetarianResult.setText(String.format("%.2f", vegetarian) + "%");

			TextView vegveganResult = (TextView) findViewById(R.id.survey_vegvegan_result);
			vegveganResult.setVisibility(View.VISIBLE);
			vegveganResult.setText(String.format("%.2f", vegvegan) + "%");

			TextView veganResult = (TextView) findViewById(R.id.survey_vegan_result);
			veganResult.setVisibility(View.VISIBLE);
			veganResult.setText(String.format("%.2f", vegan) + "%");
		}
	}
}
