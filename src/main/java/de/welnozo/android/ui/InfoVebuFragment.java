/*
 * Shows a fixed information page inflated from a layout, and getInstance hands out one shared
 * instance. That instance is kept in a static field that AppTestBase resets before each test.
 */
package de.welnozo.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.welnozo.android.R;

/**
 * Static page about the association; its text comes from the layout's strings.
 */
public class InfoVebuFragment extends ParentFragment {

	/**
	 * AppTestBase looks this field up by its name through reflection, so it must keep that name.
	 */
	private static InfoVebuFragment instance;

	/**
	 * Created on the first call; every later call returns that same instance.
	 */
	public static InfoVebuFragment getInstance() {
		if (instance == null)
			instance = new InfoVebuFragment();
		return instance;
	}

	public InfoVebuFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated with no parent; the fragment manager adds the view to its container.
		return inflater.inflate(R.layout.fragment_info_vebu, null, false);
	}

}
