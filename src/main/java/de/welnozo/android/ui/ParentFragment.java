package de.welnozo.android.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;

import de.welnozo.android.R;

/**
 * Base fragment. It turns on the options menu and makes the Home action return to the fragment
 * tagged "dashboardFragment".
 */
public class ParentFragment extends SherlockFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without this call, the options menu callbacks never reach this fragment.
		setHasOptionsMenu(true);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			FragmentManager fm = getSherlockActivity()
					.getSupportFragmentManager();
			Fragment dashboardFragment = fm
					.findFragmentByTag("dashboardFragment");
			// Each pass requests one pop, so every entry on the back stack gets a pop request.
			for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
				fm.popBackStack();
			}
			// The pops bring the dashboard back into the root container. Replacing it with itself
			// would, on support-v4 r7, remove it and add it back without a container, so it is
			// only shown.
			getSherlockActivity().getSupportFragmentManager()
					.beginTransaction()
					.show(dashboardFragment)
					.commit();

			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;

	}
}
