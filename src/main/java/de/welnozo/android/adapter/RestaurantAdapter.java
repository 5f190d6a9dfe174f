/*
 * Shows restaurants in a list with a type icon, the name, the straight-line distance from a
 * location fixed at construction, the city and an optional rating bar. initRow inflates each row
 * once and stores a ViewHolder in its tag. getView reuses that holder when the list recycles rows.
 */
package de.welnozo.android.adapter;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import de.welnozo.android.R;
import de.welnozo.android.entity.Restaurant;
import de.welnozo.android.util.Helper;

import java.text.DecimalFormat;
import java.util.List;

public class RestaurantAdapter extends ArrayAdapter<Restaurant> {
	class ViewHolder {
		ImageView restaurantTypeIV;
		TextView firstLine;
		TextView secondLine;
		RatingBar ratingBar;

		ViewHolder(View base) {
			restaurantTypeIV = (ImageView) base
					.findViewById(R.id.list_restaurant_type_iv);
			firstLine = (TextView) base
					.findViewById(R.id.list_restaurant_first_line);
			secondLine = (TextView) base
					.findViewById(R.id.list_restaurant_second_line);
			ratingBar = (RatingBar) base
					.findViewById(R.id.list_restaurant_ratingbar);
		}
	}

	private Location location;
	/**
	 * Allows up to two fraction digits with no padding, using the default locale's symbols.
	 */
	private DecimalFormat df = new DecimalFormat("###.##");

	public RestaurantAdapter(Context context, int textViewResourceId,
			List<Restaurant> objects, Location currentLocation) {
		super(context, textViewResourceId, objects);
		this.location = currentLocation;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Only new rows are inflated, since a recycled row already holds its ViewHolder tag.
		if (row == null) {
			row = initRow(position, parent);
		}
		Restaurant currentRestaurant = getItem(position);
		ViewHolder holder = (ViewHolder) row.getTag();
		// When the item is null, the row is returned unchanged and keeps whatever an earlier
		// position showed.
		if (currentRestaurant != null) {
			holder.restaurantTypeIV
					.setImageResource(currentRestaurant
							.getImageResourceTypeForRestaurant());
			holder.firstLine.setText(currentRestaurant.getName());
			// distanceBetween writes the distance in metres into index 0 and bearings into the
			// other slots. For example, 12345.6 m divided by 1000 formats as "12.35" km. The
			// location given at construction must be non-null.
			float[] distance = new float[3];
			Location.distanceBetween(this.location.getLatitude(),
					this.location.getLongitude(),
					Double.valueOf(currentRestaurant.getLatitude()),
					Double.valueOf(currentRestaurant.getLongitude()), distance);
			holder.secondLine
					.setText(new StringBuilder(df
							.format(distance[0] / 1000.0)).append(" km - ")
							.append(Helper.replaceHtmlCharacters(currentRestaurant.getCity())).toString());
			// Ratings are halved before display, so 7 shows as 3.5 on the bar. Zero or below hides
			// the bar. Both branches set visibility because a recycled row keeps its last state.
			if (currentRestaurant.getRating() > 0) {
				holder.ratingBar.setVisibility(View.VISIBLE);
				holder.ratingBar.setRating((float) (currentRestaurant.getRating() / 2.0));
			} else {
				holder.ratingBar.setVisibility(View.GONE);
			}
		}
		return row;
	}

	private View initRow(int position, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = inflater.inflate(R.layout.list_restaurant_item, parent,
				false);
		ViewHolder viewHolder = new ViewHolder(row);
		row.setTag(viewHolder);
		return row;
	}
}
