/*
 * Shows a quote of the day in a title-less dialog. The constructor stores the Quote, onCreate
 * fills title, text, author and an optional source from it, and the close button dismisses the
 * dialog. The quote must not be null when the dialog is first created.
 */
package de.welnozo.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import de.welnozo.android.R;
import de.welnozo.android.entity.Quote;

public class QuoteDialog extends Dialog implements View.OnClickListener {
	private Quote quote;

	public QuoteDialog(Context context, Quote quote) {
		super(context);
		this.quote = quote;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, since a window rejects
		// feature requests once content is added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_quote_layout);
		TextView quoteTitle = (TextView) findViewById(R.id.dialog_quote_title);
		quoteTitle.setText(getContext().getString(R.string.quote_of_the_day));
		TextView quoteText = (TextView) findViewById(R.id.dialog_quote_text);
		quoteText.setText(quote.getQuoteText());
		TextView quoteAuthor = (TextView) findViewById(R.id.dialog_quote_author);
		quoteAuthor.setText(quote.getAuthorCompleteName());
		// A null or empty source leaves that view as the layout defines it; a source X is shown as
		// "(X)".
		if (quote.getQuoteSource() != null
				&& quote.getQuoteSource().length() > 0) {
			TextView quoteSource = (TextView) findViewById(R.id.dialog_quote_quoteSource);
			quoteSource.setText("(" + quote.getQuoteSource() + ")");
		}
		ImageButton closeButton = (ImageButton) findViewById(R.id.dialog_quote_close_btn);
		closeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		this.dismiss();
	}

}
