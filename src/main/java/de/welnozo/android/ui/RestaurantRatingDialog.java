/*
 * Dialog that collects a star rating, a name and a text for the restaurant whose id it was created
 * with, and sends them in one GET request. The submit button starts disabled, and afterTextChanged
 * enables it again on every edit of either field once both are non-empty. submitResult URL-encodes
 * the texts, turns the stars into an integer, starts the request on its own thread and dismisses
 * the dialog without waiting for the response.
 */
package de.welnozo.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import de.welnozo.android.R;
import de.welnozo.android.util.Helper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RestaurantRatingDialog extends Dialog implements android.view.View.OnClickListener, android.text.TextWatcher {
      /**
       * Restaurant id sent as the addr_id parameter.
       */
      private String id;
      private RatingBar ratingBar;
      private EditText nameEt;
      private EditText textEt;
      private String TAG = "RestaurantRatingDialog";
      private Button submitButton;

      public RestaurantRatingDialog(Context context, String id) {
            super(context);
            this.id = id;
      }

      @Override
      public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Window features must be requested before content is set, so this runs ahead of
            // setContentView.
            this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		    this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            setContentView(R.layout.dialog_restaurant_give_rating);
            submitButton = (Button) findViewById(R.id.restaurant_rating_submit_btn);
            submitButton.setOnClickListener(this);
            // Disabled at first because both text fields start empty.
            submitButton.setEnabled(false);
            ratingBar = (RatingBar) findViewById(R.id.restaurant_rating_dialog_rating);
            nameEt = (EditText) findViewById(R.id.restaurant_rating_dialog_name);
            nameEt.addTextChangedListener(this);
            textEt = (EditText) findViewById(R.id.restaurant_rating_dialog_text);
            textEt.addTextChangedListener(this);
      }

      @Override
      public void onClick(View v) {
            switch (v.getId()) {
            case R.id.restaurant_rating_submit_btn:
                  submitResult();
                  break;

            default:
                  break;
            }
      }

      public void submitResult() {
    	  String text = "";
    	  String name = "";
    	  try {
			// The texts are trimmed and URL-encoded so that spaces and special characters survive
			// in the query string; if encoding throws, the field stays empty.
			text = URLEncoder.encode(textEt.getText().toString().trim(), "UTF-8");
			name = URLEncoder.encode(nameEt.getText().toString().trim(), "UTF-8");
    	  } catch (UnsupportedEncodingException e) {
    		  e.printStackTrace();  
    	  }
    	  // Stars are doubled into an integer: 3.5 stars gives 7 and 4 stars gives 8.
    	  int rating = (int) (ratingBar.getRating() * 2.0f);
    	  final String url = "http://www.euroveg.eu/lists/gastronomy/rating_add.php?addr_id=" + this.id + "&rating=" + rating + "&ge=" + text + "&name=" + name;
    	  // The request runs off the UI thread and its response is ignored, so the confirmation
    	  // toast appears whether or not the request succeeds.
    	  Thread t = new Thread(){
    		  public void run(){
    			  Helper.fetchUrl(url, "UTF-8");
    		  }
    	  };
    	  t.start();
            Toast.makeText(getContext(), getContext().getString(R.string.submitted), Toast.LENGTH_LONG).show();
            dismiss();
      }

      @Override
      public void afterTextChanged(Editable s) {
            // Both fields share this listener, so an edit in either one checks both lengths again.
            if (nameEt.getText().length() > 0 && textEt.getText().length() > 0)
                  submitButton.setEnabled(true);
            else
                  submitButton.setEnabled(false);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
}
