/*
 * Shows one restaurant in detail: name, type icon, rating, contact buttons, opening times,
 * description, a picture loaded in the background, and the user comments. onCreateView reads the
 * Restaurant from the arguments and passes it to initSeparators, initRestaurantDetails and
 * initComments, which fill an inflated layout in that order. The same object is kept in a field
 * for the error-report menu. The options menu adds a report item that builds a prefilled email,
 * and the home item goes back rather than to the dashboard. Header and comment ratings both go
 * through setRating, which halves the stored value.
 */
package de.welnozo.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import de.welnozo.android.R;
import de.welnozo.android.entity.Comment;
import de.welnozo.android.entity.Restaurant;

import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class RestaurantDetailFragment extends ParentFragment {

	public static final String FAQ_POSITION = "FAQ_POS";
	private static final String TAG = "RestaurantDetailFragment";
	private Restaurant restaurant;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_restaurant_detail, null, false);
		// The arguments must carry a Restaurant under RestaurantFragment.RESTAURANT_INFO; every
		// section below reads from it.
		this.restaurant = (Restaurant) this.getArguments().get(RestaurantFragment.RESTAURANT_INFO);
		initSeparators(rootView);
		initRestaurantDetails(rootView, restaurant);
		// Comments are appended to the inner main layout rather than the root, so they come after
		// the views already in that layout.
		initComments((ViewGroup) rootView
				.findViewById(R.id.fragment_restaurant_detail_main_layout), restaurant);
		// Enabling the menu lets onCreateOptionsMenu add the report item, and the up arrow
		// delivers android.R.id.home to onOptionsItemSelected.
		this.setHasOptionsMenu(true);
	    getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);  
		return rootView;
	}
	
	@Override  
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.fragment_restaurant_details, menu);
	}  

	/**
	 * Each separator is an included header whose inner R.id.text label is set here;
	 * initRestaurantDetails may later hide two of them when their sections are empty.
	 */
	private void initSeparators(View rootView) {
		TextView tv = (TextView) rootView.findViewById(
				R.id.fragment_restaurant_detail_contact_separator)
				.findViewById(R.id.text);
		tv.setText(getString(R.string.restaurant_sep_contact));

		TextView tv1 = (TextView) rootView.findViewById(
				R.id.fragment_restaurant_detail_description_separator)
				.findViewById(R.id.text);
		tv1.setText(getString(R.string.restaurant_sep_description));

		TextView tv2 = (TextView) rootView.findViewById(
				R.id.fragment_restaurant_detail_opentimes_separator)
				.findViewById(R.id.text);
		tv2.setText(getString(R.string.restaurant_sep_opening));

		TextView tv3 = (TextView) rootView.findViewById(
				R.id.fragment_restaurant_detail_rating_separator).findViewById(
				R.id.text);
		tv3.setText(getString(R.string.restaurant_sep_rating));
	}

	private void initRestaurantDetails(View rootView, final Restaurant restaurant) {
		TextView name = (TextView) rootView
				.findViewById(R.id.fragment_restaurant_detail_name);
		name.setText(restaurant.getName());

		ImageView type = (ImageView) rootView
				.findViewById(R.id.fragment_restaurant_detail_type_iv);
		type.setImageResource(restaurant.getImageResourceTypeForRestaurant());
		RatingBar ratingBar = (RatingBar) rootView
				.findViewById(R.id.fragment_restaurant_detail_rating);
		setRating(ratingBar, restaurant.getRating());

		TextView addressTV = (TextView) rootView
				.findViewById(R.id.fragment_restaurant_detail_address);
		// Joins the parts as "street, zip city": street S, zip Z and city C give "S, Z C". This
		// one string is both shown and used as the map query.
		final String address = new StringBuilder().append(restaurant.getStreet()).append(", ").append(restaurant.getZip()).append(" ").append(restaurant.getCity()).toString(); 
		addressTV.setText(address);

		Button addressButton = (Button)rootView.findViewById(R.id.address);
		addressButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent geoIntent =new Intent(android.content.Intent.ACTION_VIEW,
                    	Uri.parse("geo:0,0?q=" + address));
				startActivity(geoIntent);
			}
		});
		// The call button is made visible only when a non-empty number exists. It is then labelled
		// with a fixed word followed by the number in parentheses.
		if (restaurant.getTelephoneNumber() != null && restaurant.getTelephoneNumber().length() > 0) {
			final String phoneNumber = restaurant.getTelephoneNumber();
			Button phoneButton = (Button)rootView.findViewById(R.id.phone);
			phoneButton.setVisibility(View.VISIBLE);
			phoneButton.setText(String.format("%s ( %s )", "Anrufen",
					phoneNumber));
			phoneButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String uri = "tel:" + phoneNumber.trim() ;
					// ACTION_DIAL opens the dialer with the trimmed number filled in and leaves
					// placing the call to the user.
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse(uri));
					startActivity(intent);
				}
			});
		}
		if(restaurant.getUrl() != null) {
			String urlTemp = restaurant.getUrl();
			if (!urlTemp.startsWith("http://") && !urlTemp.startsWith("https://"))
				urlTemp = "http://" + urlTemp;
			final String link = urlTemp;
			Button urlButton = (Button)rootView.findViewById(R.id.web);
			urlButton.setVisibility(View.VISIBLE);
			urlButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
					startActivity(browserIntent);
				}
			});

		}
		
		
		TextView openingTimes = (TextView) rootView
				.findViewById(R.id.fragment_restaurant_detail_opening_times);
		openingTimes.setText(restaurant.getOpeningTimes());
		// Null or empty opening times hide both the text and its separator, so no empty section
		// heading is left; the description below follows the same rule.
		if (restaurant.getOpeningTimes() == null
				|| restaurant.getOpeningTimes().equals("")) {
			openingTimes.setVisibility(View.GONE);
			rootView.findViewById(
					R.id.fragment_restaurant_detail_opentimes_separator)
					.setVisibility(View.GONE);
		}

		TextView description = (TextView) rootView
				.findViewById(R.id.fragment_restaurant_detail_description);
		description.setText(restaurant.getDescription());
		if (restaurant.getDescription() == null
				|| restaurant.getDescription().equals("")) {
			description.setVisibility(View.GONE);
			rootView.findViewById(
					R.id.fragment_restaurant_detail_description_separator)
					.setVisibility(View.GONE);
		}

		ProgressBar pb = (ProgressBar) rootView
				.findViewById(R.id.fragment_restaurant_detail_progressbar);
		ImageView iv = (ImageView) rootView
				.findViewById(R.id.fragment_restaurant_detail_picture);
		// The picture id is a decimal string. Only ids above 0 start a download; otherwise spinner
		// and image are both hidden so no blank space remains.
		if (Integer.valueOf(restaurant.getPictureId()) > 0) {
			new DownloadImageTask(iv, pb).execute(restaurant.getPictureId());
		} else {
			pb.setVisibility(View.GONE);
			iv.setVisibility(View.GONE);
		}

		Button giveRatingButton = (Button) rootView
				.findViewById(R.id.fragment_restaurant_detail_give_rating);
		giveRatingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog gets only the restaurant id, and each tap builds a new one.
				RestaurantRatingDialog dialog = new RestaurantRatingDialog(
						getActivity(), restaurant.getId());
				dialog.show();
			}
		});
	}

	private void initComments(ViewGroup rootView, Restaurant restaurant) {
		// Each comment gets its own inflated view, appended in the order getComments returns them.
		// Inflating with the parent but without attaching gives the view that parent's layout
		// params before addView.
		for (Comment comment : restaurant.getComments()) {
			View commentView = getLayoutInflater(getArguments()).inflate(
					R.layout.comment_layout, rootView, false);
			TextView name = (TextView) commentView
					.findViewById(R.id.comment_name);
			TextView date = (TextView) commentView
					.findViewById(R.id.comment_date);
			RatingBar ratingBar = (RatingBar) commentView
					.findViewById(R.id.comment_ratingbar);
			TextView text = (TextView) commentView
					.findViewById(R.id.comment_text);

			name.setText(comment.getName());

			String dateStr = comment.getDate();

			// Stored dates in year-month-day form are shown as day.month.year; if parsing fails,
			// the stored string is shown unchanged.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat sdfDe = new SimpleDateFormat("dd.MM.yyyy");
			try {
				dateStr = sdfDe.format(sdf.parse(comment.getDate()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			date.setText(dateStr);

			setRating(ratingBar, comment.getRating());

			text.setText(comment.getText());
			rootView.addView(commentView);
		}
	}

	/**
	 * Halves the stored value before showing it, so 7 becomes 3.5 stars; a value of 0 or below
	 * hides the bar.
	 */
	private void setRating(RatingBar ratingBar, float rating) {
		if (rating > 0) {
			ratingBar.setVisibility(View.VISIBLE);
			ratingBar.setRating((float) (rating / 2.0));
		} else {
			ratingBar.setVisibility(View.GONE); // keine Bewertung vorhanden
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts as true so both handled items report the event as consumed; only other items take
		// the parent's result.
		boolean result = true;
		if (item.getItemId() == R.id.menu_report_restaurant_error) {
			String[] items = { getString(R.string.restaurant_error_closed), 
					getString(R.string.restaurant_error_new_address),
					getString(R.string.restaurant_error_new_opening_times), 
					getString(R.string.restaurant_error_else) };
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// The position of the tapped item picks the body: 0 closed, 1 new address, 2 new
			// opening times, 3 anything else.
			builder.setTitle(R.string.restaurant_error_title).setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					// Every choice goes to the same recipient with the same subject; the
					// message/rfc822 type limits the chooser to email apps.
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.putExtra( Intent.EXTRA_EMAIL, new String[] {"restaurants@mail.example"} );
					sendIntent.setType("message/rfc822"); 
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.restaurant_error_email_subject));
					switch (which) {
					case 0:
						// Each body template has @NAME@ and @ID@ placeholders, filled with this
						// restaurant's name and id.
						String bodyclosed = getString(R.string.restaurant_error_email_closed_body)
								.replace("@NAME@", restaurant.getName()).replace("@ID@", restaurant.getId());
						sendIntent.putExtra(Intent.EXTRA_TEXT, bodyclosed);
						startActivity(Intent.createChooser(sendIntent, "Title:"));
						break;
					case 1:
						String bodyaddress= getString(R.string.restaurant_error_email_moved_body)
								.replace("@NAME@", restaurant.getName()).replace("@ID@", restaurant.getId());
						sendIntent.putExtra(Intent.EXTRA_TEXT, bodyaddress);
						startActivity(Intent.createChooser(sendIntent, "Title:"));
						break;
					case 2:
						String bodyopening = getString(R.string.restaurant_error_email_opening_body)
								.replace("@NAME@", restaurant.getName()).replace("@ID@", restaurant.getId());
						sendIntent.putExtra(Intent.EXTRA_TEXT, bodyopening);
						startActivity(Intent.createChooser(sendIntent, "Title:"));
						break;
					case 3:
						String bodyelse = getString(R.string.restaurant_error_email_else_body)
								.replace("@NAME@", restaurant.getName()).replace("@ID@", restaurant.getId());
						sendIntent.putExtra(Intent.EXTRA_TEXT, bodyelse);
						startActivity(Intent.createChooser(sendIntent, "Title:"));
						break;
					}
				}
			});
			builder.create().show();
		} else if(item.getItemId() == android.R.id.home) {
			// Home acts as back here, returning to the previous fragment instead of clearing the
			// back stack as the parent class does.
			getSherlockActivity().onBackPressed();
		}
		else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Loads one picture by id off the main thread and swaps the spinner for the image when done.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;
		ProgressBar pb;
		String linkPrefix = "http://www.euroveg.eu/lists/gastronomy/show_picture.php?id=";

		public DownloadImageTask(ImageView bmImage, ProgressBar pb) {
			this.bmImage = bmImage;
			this.pb = pb;
		}

		protected Bitmap doInBackground(String... pictureIds) {
			String urldisplay = linkPrefix + pictureIds[0];
			Bitmap picture = null;
			// try-with-resources closes the stream whether decoding works or not; any failure is
			// logged and leaves picture null.
			try (InputStream in = new URL(urldisplay).openStream()) {
				picture = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				Log.e("Error", String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
			return picture;
		}

		protected void onPostExecute(Bitmap result) {
			// Runs on the main thread. The spinner is hidden and the image view shown even when
			// result is null, which leaves the image empty.
			pb.setVisibility(View.GONE);
			bmImage.setVisibility(View.VISIBLE);
			bmImage.setImageBitmap(result);
		}
	}
}
