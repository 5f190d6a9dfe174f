/*
 * FaqFragment fills the arguments from the tapped list row and pushes this page on the back stack.
 * The up button here calls the activity's back handling to return to that list.
 */
package de.welnozo.android.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

import de.welnozo.android.R;
import de.welnozo.android.util.FaqArray;

/**
 * Shows one FAQ answer, taken from FaqArray.answers by two 0-based indices and rendered as HTML,
 * under the title passed in the arguments.
 */
public class FaqDetailFragment extends ParentFragment {

	/**
	 * Argument keys; FaqFragment.onItemClick fills all three.
	 */
	public static final String TITLE = "TITLE";
	public static final String FAQ_POSITION1 = "FAQ_POS1";
	public static final String FAQ_POSITION2 = "FAQ_POS2";

	private static final String TAG = "FaqDetailFragment";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_faq_details, null, false);
		final TextView title = (TextView) rootView.findViewById(R.id.fragment_faq_details_title_tv);
		final TextView tv = (TextView) rootView.findViewById(R.id.fragment_faq_details_tv);
		// Lets the user tap links inside the HTML answer.
		tv.setMovementMethod(new LinkMovementMethod());
		
		// Without arguments both indices stay 0 and the title stays empty, so answers[0][0] is
		// shown with no title.
		int faqNr1 = 0;
		int faqNr2 = 0;
		String passedTitle = "";
		
		Bundle passedData = getArguments();
		
		if(passedData != null) {
			faqNr1 = passedData.getInt(FAQ_POSITION1);
			faqNr2 = passedData.getInt(FAQ_POSITION2);
			passedTitle = passedData.getString(TITLE);
		}
		
		// Indices outside the bounds of FaqArray.answers throw ArrayIndexOutOfBoundsException
		// here.
		tv.setText(Html.fromHtml(FaqArray.answers[faqNr1][faqNr2]));
		title.setText(passedTitle);
		
		
		
		getSherlockActivity().getSupportActionBar().setTitle(getString(R.string.dashboard_item_faq));
		getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);


		return rootView;
	}
	
	
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		// Only the up button is consumed; any other item returns false.
		switch(item.getItemId()) {
		case android.R.id.home: 
			getSherlockActivity().onBackPressed();
			consumed = true;
			break;

		default:
		}
		return consumed;
	}
}
