/*
 * Lets a user subscribe an email address to the newsletter list. onCreateView keeps the text field
 * and wires the button to onClick. onClick checks the address with EmailValidator and either marks
 * the field with an error or starts SubmitNewsletterTask. The task sends the URL-encoded address
 * to a subscription endpoint off the main thread and, back on it, shows a toast and clears the
 * field only on a "true" reply. email_et is set in onCreateView, so clicks and results rely on the
 * view having been built first.
 */
package de.welnozo.android.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import de.welnozo.android.R;
import de.welnozo.android.util.EmailValidator;
import de.welnozo.android.util.Helper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class InfoVebuNewsletterFragment extends ParentFragment implements
		View.OnClickListener {

	private EditText email_et;

	private static InfoVebuNewsletterFragment instance;

	public static InfoVebuNewsletterFragment getInstance() {
		if (instance == null)
			instance = new InfoVebuNewsletterFragment();
		return instance;
	}

	public InfoVebuNewsletterFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_info_vebu_newsletter, null, false);

		email_et = (EditText) rootView.findViewById(R.id.info_newsletter_et);

		Button button = (Button) rootView
				.findViewById(R.id.info_subscribe_newsletter_btn);
		button.setOnClickListener(this);

		return rootView;
	}

	/**
	 * Takes the address as its single parameter and yields the raw response text of the request.
	 */
	private class SubmitNewsletterTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... email) {
			String encodedEmail;
			try {
				// Encoding turns a plus sign into %2B and @ into %40, so the address stays one
				// query value.
				encodedEmail = URLEncoder.encode(email[0], "UTF-8");
			} catch (UnsupportedEncodingException e) {
				encodedEmail = email[0];
			}
			String result = Helper
					.fetchUrl(
							"http://appdata.example/subscribeMailingList_object.php?email="
									+ encodedEmail + "&list=newsletter", "UTF-8");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Only the exact result "true" counts as success. Any other result shows no message
			// and keeps the typed address, as does a page left before the answer came.
			if ("true".equals(result) && isAdded()) {
				Toast.makeText(InfoVebuNewsletterFragment.this.getActivity(),
						getActivity().getString(R.string.submitted),
						Toast.LENGTH_SHORT).show();
				email_et.setText("");
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the subscribe button is handled; clicks from any other view fall through the switch
		// and do nothing.
		switch (v.getId()) {
		case R.id.info_subscribe_newsletter_btn:
			EmailValidator validator = new EmailValidator();
			String email = email_et.getText().toString();
			if (validator.validate(email)) {
				new SubmitNewsletterTask().execute(email);
			} else {
				email_et.setError(getString(R.string.invalid_email));
			}
			break;
		}

	}
}
