/*
 * Shows the info menu: six entries each open a detail page obtained from that page's getInstance,
 * and a seventh starts an email chooser for reporting a problem. All entries share one click
 * handler, onClick, which switches on the view id. setNextFragment swaps this page for the chosen
 * one with slide animations and records the swap on the back stack, so Back returns here.
 */
package de.welnozo.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.welnozo.android.R;

public class InfoFragment extends ParentFragment implements View.OnClickListener {


	/**
	 * One shared instance, created lazily by getInstance. The dashboard's button and its menu item
	 * both go through it, so they show the same object.
	 */
	private static InfoFragment instance;
	
	public static InfoFragment getInstance() {
		
		if(instance == null) {
			instance = new InfoFragment();
		}
		return instance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_info, null, false);

		TextView aboutVebuBtn = (TextView) rootView.findViewById(R.id.info_about_vebu_tv);
		aboutVebuBtn.setOnClickListener(this);
		
		TextView vebuCardBtn = (TextView) rootView.findViewById(R.id.info_about_vebu_card_tv);
		vebuCardBtn.setOnClickListener(this);
		
		TextView newsletterBtn = (TextView) rootView.findViewById(R.id.info_subscribe_to_newsletter_tv);
		newsletterBtn.setOnClickListener(this);
		
		TextView veggieAboBtn = (TextView) rootView.findViewById(R.id.info_veggie_abo_tv);
		veggieAboBtn.setOnClickListener(this);
		
		TextView contactBtn = (TextView) rootView.findViewById(R.id.info_contact_tv);
		contactBtn.setOnClickListener(this);
		
		TextView impressumBtn = (TextView) rootView.findViewById(R.id.info_impressum_tv);
		impressumBtn.setOnClickListener(this);
		
		TextView reportProblemBtn = (TextView) rootView.findViewById(R.id.info_report_problem_tv);
		reportProblemBtn.setOnClickListener(this);
		
	
		return rootView;

	}
	
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		
		case R.id.info_about_vebu_tv:
			setNextFragment(InfoVebuFragment.getInstance());
			break;
			
		case R.id.info_about_vebu_card_tv:
			setNextFragment(InfoVebuCardFragment.getInstance());
			break;
			
		case R.id.info_subscribe_to_newsletter_tv:
			setNextFragment(InfoVebuNewsletterFragment.getInstance());
			break;
			
		case R.id.info_veggie_abo_tv:
			setNextFragment(InfoVebuVeggieAboFragment.getInstance());
			break;
			
		case R.id.info_contact_tv:
			setNextFragment(InfoVebuContactFragment.getInstance());
			
			break;
			
		case R.id.info_impressum_tv:
			setNextFragment(InfoVebuImpressumFragment.getInstance());

			break;
			
		case R.id.info_report_problem_tv:
			// Opens a chooser of apps that handle a send intent of type message/rfc822, with the
			// support address filled in as the recipient; no subject or body is set.
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@mail.example"});
			
			sendIntent.setType("message/rfc822");
			startActivity(Intent.createChooser(sendIntent, getString(R.string.send_email)));
			
			break;
		}
		
		
	}
	
	/**
	 * Removes this page and adds the new one under the tag detailFragment. The four animations
	 * cover both entering and popping back. Queued transactions are run before this one is
	 * committed.
	 */
	private void setNextFragment(Fragment fragment) {
		FragmentTransaction ft = getSherlockActivity().getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
		ft.remove(this);
		ft.add(R.id.fragment_root_container, fragment, "detailFragment");
		ft.addToBackStack(null);
		getSherlockActivity().getSupportFragmentManager().executePendingTransactions();
		ft.commit();
	}
}
