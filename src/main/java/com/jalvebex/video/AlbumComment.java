/*
 * Shows a review screen: a list whose header holds a rating bar, a review field and a submit
 * button, filled first with thirty placeholder reviews. setupHeader must run before populateList,
 * because populateList adds the header to the list before it sets the adapter. Submitting appends
 * a row to the shared reviewData list and refreshes the adapter. Moving the rating bar updates a
 * score label.
 */
package com.jalvebex.video;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class AlbumComment extends ExtendActivitys.List implements RatingBar.OnRatingBarChangeListener {

	protected Context context = this;
	RatingBar rapingBar;
	TextView ratingText;
	EditText reviewInput;
	Button submitButton;
	private View headerView = null;
	/**
	 * Static, so the text last submitted is shared by every instance and outlives this activity;
	 * it is written even when empty.
	 */
	protected static String lastReview;
	SimpleAdapter listAdapter;
	/**
	 * Backs the SimpleAdapter directly, so any change to it needs notifyDataSetChanged before it
	 * shows.
	 */
	private final ArrayList<HashMap<String, String>> reviewData = new ArrayList<HashMap<String, String>>();

	protected void onCreate(Bundle savedInstanceState) {		
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.albumcomment_page);
		setupHeader();

		populateList();
		super.onCreate(savedInstanceState);
	}

	private void populateList() {
		// The header is added before the adapter is set, as older ListView versions require.
		getListView().addHeaderView(headerView);

		ArrayList<HashMap<String, String>> data = reviewData;
		HashMap<String, String> map;

		for (int i = 0; i < 30; i++) {
			map = new HashMap<String, String>();
			map.put("ItemTitle", "name" + i);
			map
					.put(
							"Review",
							"The rating to set by default.Must be a floating point value, such as \"1.2\". This may also be a reference to a resource (in the form \"@[package:]type:name\") or theme attribute (in the form \"?[package:][type:]name\") containing a value of this type. ;");
			data.add(map);

		}

		listAdapter = new SimpleAdapter(this, data,
				R.layout.albumcomment_list_item, new String[] { "ItemTitle",
						"Review" },
				new int[] { R.id.tv_name, R.id.tv_review });
		getListView().setAdapter(listAdapter);
	}

	private void setupHeader() {
		// Inflated once; a later call reuses the same header and only rebinds its views and
		// listeners.
		if (headerView == null) {
			headerView = LayoutInflater.from(context).inflate(
					R.layout.albumcomment_headview, null);
		}
		rapingBar = (RatingBar) headerView.findViewById(R.id.rb_myreview);
		ratingText = (TextView) headerView.findViewById(R.id.tv_ratingbar_count);
		reviewInput = (EditText) headerView.findViewById(R.id.et_review);
		rapingBar.setOnRatingBarChangeListener(this);
		submitButton = (Button) headerView.findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(submitListener);
	}

	View.OnClickListener submitListener = new View.OnClickListener() {
		public void onClick(View v) {
			lastReview = reviewInput.getText().toString();
			// Empty input only shows a toast; otherwise the text is appended under a fixed title
			// and the field is cleared.
			if (lastReview != null && lastReview.length() > 0) {
				ArrayList<HashMap<String, String>> data = reviewData;
				HashMap<String, String> map;
				map = new HashMap<String, String>();
				map.put("ItemTitle", "new name");
				map.put("Review", lastReview);
				data.add(map);
				listAdapter.notifyDataSetChanged();
				reviewInput.setText(null);
			} else {
				Toast.makeText(AlbumComment.this, R.string.review_submit_empty,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	protected void onPause() {

		super.onPause();
	}

	protected void onResume() {

		super.onResume();
	}

	protected void onDestroy() {

		super.onDestroy();
	}

	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		// Displays twice the star rating, so 3.5 stars reads "7.0".
		float numOfStars = 2 * rating;
		String strRating = String.valueOf(numOfStars);
		ratingText.setText(strRating);
	}
}
