/*
 * Shows the card information page with two buttons, each opening a fixed web page in whatever app
 * handles ACTION_VIEW for that URL. InfoFragment gets the page through getInstance and pushes it
 * on the back stack.
 */
package de.welnozo.android.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import de.welnozo.android.R;

public class InfoVebuCardFragment extends ParentFragment implements View.OnClickListener {
	
	
	/**
	 * Held statically, so the info menu hands out the same page object every time it is opened.
	 */
	private static InfoVebuCardFragment instance;
	
	/**
	 * Returns the one shared instance, created on the first call. The constructor stays public
	 * for the framework, which rebuilds the page after a rotation.
	 */
	public static InfoVebuCardFragment getInstance() {
		
		if(instance == null) {
			instance = new InfoVebuCardFragment();
		}
		return instance;
	}
	
	public InfoVebuCardFragment() {
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_info_vebu_card, null, false);

		Button aboutVebuBtn = (Button) rootView.findViewById(R.id.about_vebu_become_member_btn);
		aboutVebuBtn.setOnClickListener(this);
		
		Button vebuCardPartnerBtn = (Button) rootView.findViewById(R.id.vebu_card_partner_btn);
		vebuCardPartnerBtn.setOnClickListener(this);
		
		
		return rootView;

	}
	
	
	
	@Override
	public void onClick(View v) {
		
		// Each button id maps to its own URL; any other id does nothing.
		switch(v.getId()) {
		
		case R.id.about_vebu_become_member_btn:
			// startActivity throws ActivityNotFoundException if no installed app can view the URL.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://association.example/association/unterstuetzen/mitgliedschaft/antragsformular"));
			startActivity(browserIntent);
			break;

		case R.id.vebu_card_partner_btn:
			Intent browserIntent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.association.example/lifestyle/card/card-partner"));
			startActivity(browserIntent2);
			break;
			
			
		}
		
		
	}
}
