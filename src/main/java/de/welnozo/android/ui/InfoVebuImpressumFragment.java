package de.welnozo.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.welnozo.android.R;

public class InfoVebuImpressumFragment extends ParentFragment {

	/**
	 * Kept for as long as the class is loaded, so every getInstance call after the first returns
	 * this same fragment.
	 */
	private static InfoVebuImpressumFragment instance;

	public static InfoVebuImpressumFragment getInstance() {
		if (instance == null)
			instance = new InfoVebuImpressumFragment();
		return instance;
	}

	public InfoVebuImpressumFragment() {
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
				R.layout.fragment_info_impressum, null, false);
		// Each section is an included header layout: the outer id picks the section and the inner
		// R.id.text picks its label, so the inner id can repeat.
		TextView projectLeadTv = (TextView) rootView.findViewById(
				R.id.fragment_info_impressum_project_lead).findViewById(
				R.id.text);
		projectLeadTv.setText(getString(R.string.projectLead_header));

		TextView programmingTV = (TextView) rootView.findViewById(
				R.id.fragment_info_impressum_programming).findViewById(
				R.id.text);
		programmingTV.setText(getString(R.string.programming_header));

		TextView designTV = (TextView) rootView.findViewById(
				R.id.fragment_info_impressum_design).findViewById(R.id.text);
		designTV.setText(getString(R.string.design_header));

		TextView copyrightTv = (TextView) rootView.findViewById(
				R.id.fragment_info_impressum_copyright).findViewById(R.id.text);
		copyrightTv.setText(getString(R.string.copyright_header));

		return rootView;
	}

}
