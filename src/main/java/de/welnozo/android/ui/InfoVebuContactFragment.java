/*
 * Shows a fixed contact page inflated from a layout, and getInstance hands out one shared
 * instance. That instance stays in a static field until the process ends, which is why AppTestBase
 * clears it before each test.
 */
package de.welnozo.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.welnozo.android.R;

/**
 * Static contact page. The layout's autoLink makes the address, e-mail and web links clickable.
 */
public class InfoVebuContactFragment extends ParentFragment {

	/**
	 * AppTestBase reads this field by its name through reflection, so renaming it breaks every
	 * test's setup.
	 */
	private static InfoVebuContactFragment instance;

	/**
	 * Created on the first call; every later call returns that same instance.
	 */
	public static InfoVebuContactFragment getInstance() {
		if (instance == null)
			instance = new InfoVebuContactFragment();
		return instance;
	}

	public InfoVebuContactFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated with no parent, so the fragment manager attaches the returned view itself.
		return inflater.inflate(R.layout.fragment_info_contact, null, false);
	}

}
