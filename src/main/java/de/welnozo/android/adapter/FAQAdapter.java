/*
 * Supplies FAQ entries from a string-array resource to a list with sticky headers, optionally
 * filtered by a search term, and groups them under section headings. Each entry must begin with
 * its section number, one or two digits that may be followed by a dot. getHeaderId turns that
 * prefix into the group id, and getHeaderView maps the same prefix to a title in headerTexts.
 */
package de.welnozo.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import de.welnozo.android.R;

import java.util.ArrayList;

public class FAQAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	class ViewHolder {
		TextView text;
	}

	class HeaderViewHolder {
		TextView text1;
	}

	/**
	 * Indexed by section number minus one, so eleven sections are covered. An entry whose prefix
	 * is above 11 would fall outside this array.
	 */
	public static String[] headerTexts = { "1 Einleitung",
			"2 Typische Rechtfertigungen und Ausreden",
			"3 Gängige Anschuldigungen", "4 Hypothetische Fragen",
			"5 Und wenn alle Menschen so leben würden?",
			"6 Menschliche Überheblichkeit", "7 Fragen zur Gesundheit", "8 Fisch",
			"9 Milch", "10 Eier", "11 Sonstiges" };

	private LayoutInflater inflater;
	private Context context;
	private String[] faq;

	public FAQAdapter(Context context, String search) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		faq = context.getResources().getStringArray(R.array.faq);
		// A null or empty search keeps every entry. Otherwise matching is a case-insensitive
		// substring test that keeps resource order, so "milch" keeps every entry that contains
		// "Milch".
		if (!(search == null || "".equals(search))) {
			ArrayList<String> temp = new ArrayList<String>();
			for (String elem : faq) {
				if (elem.toLowerCase().contains(search.toLowerCase())) {
					temp.add(elem);
				}
			}
			faq = temp.toArray(new String[temp.size()]);
		}
	}

	@Override
	public int getCount() {
		return faq.length;
	}

	@Override
	public Object getItem(int position) {
		return faq[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Recycled rows carry their holder in the tag, so findViewById runs only once for each
		// inflated row.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.simple_list_element_layout,
					parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.text.setText(faq[position]);

		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.list_news_separator_item,
					parent, false);
			// The text view is looked up inside the separator view, not directly on the inflated
			// root.
			holder.text1 = (TextView) convertView.findViewById(
					R.id.list_news_separator_date_tv).findViewById(R.id.text);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		// "3. Frage" gives "3." and then "3", which is index 2. "10. Frage" gives "10", which is
		// index 9. A prefix that is not numeric throws NumberFormatException.
		String headerChar = faq[position].substring(0, 2).replaceAll("\\.", "").trim();
		int headerPos = Integer.valueOf(headerChar)-1;
		String headerText = FAQAdapter.headerTexts[headerPos];
		holder.text1.setText(headerText);
		return convertView;
	}

	// The section number is read from the leading digits of the FAQ entry.
	@Override
	public long getHeaderId(int position) {
		return Long.valueOf(faq[position].substring(0, 2).replaceAll("\\.", "").trim());
	}
}
