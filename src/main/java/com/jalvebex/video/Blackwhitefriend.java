/*
 * Shows a friends settings screen whose list holds a single white-list row, built by an inner
 * adapter that hides each row's checkbox. Clicking that row opens SettingFriends with an "index"
 * extra of 0. A cancelled result for request 300 closes this screen. selectedPosition records the
 * last row that was selected or clicked.
 */
package com.jalvebex.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvebex.video.log.Alog;

public class Blackwhitefriend extends ExtendActivitys.List {
	private static final String TAG3 = Alog.makeTag("Videobox-Blackwhitefriend");
	EfficientAdapter adapter;
	/**
	 * Minus one means nothing has been selected yet.
	 */
	int selectedPosition = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Alog.info("info", "enter blackwhitefriend");
		super.initTitleLayout(savedInstanceState,R.layout.black_white_friend);
		TextView tv = (TextView) findViewById(R.id.left_text);
		tv.setText(R.string.setting_option_friends);
		getListView().setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> adapterview,
							View view, int i, long l) {
						// Records the selected row and asks the list to redraw its views.
						selectedPosition = i;
						adapter.notifyDataSetChanged();
					}

					public void onNothingSelected(AdapterView<?> adapterview) {
					}
				});
		adapter = new EfficientAdapter(this);
		setListAdapter(adapter);
	}

	protected void onDestroy() {
		// The adapter is detached from the list and dropped before the activity is destroyed.
		setListAdapter(null);
		adapter = null;
		super.onDestroy();
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		// login request
		case 300:
			// Zero equals Activity.RESULT_CANCELED, so backing out of login also closes this
			// screen.
			if (resultCode == 0) {
				Alog.debug(TAG3, "cancel login!");
				finish();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		selectedPosition = position;
		Intent myIntent = null;
		Bundle bl = new Bundle();
		Alog.info("info", " position = " + position);
		// Only position 0 leads anywhere; other positions only update selectedPosition.
		switch (position) {
		// 白名单
		case 0:
			Alog.info("info", "prepare enter white");
			myIntent = new Intent(this, SettingFriends.class);
			bl.putInt("index", 0);
			myIntent.putExtras(bl);
			startActivity(myIntent);
			break;
		default:
			break;
		}
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}

	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public EfficientAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			Alog.info("info", "getCount");
			// Fixed at one, so position 0 is the only row ever built.
			return 1;
		}

		public Object getItem(int position) {
			Alog.info("info", "getItem");
			return position;
		}

		public long getItemId(int position) {
			Alog.info("info", "getItemId");
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Alog.info("info", "getview");
			ViewsHolder holder;
			// A new row inflates the layout and caches its views in a holder tag; a recycled row
			// reuses that holder instead of looking its views up again.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.setting_list_item, null);
				holder = new ViewsHolder();
				holder.description = (TextView) convertView
						.findViewById(R.id.setting_desc);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.setting_checkbox);
				convertView.setTag(holder);
			} else {
				holder = (ViewsHolder) convertView.getTag();
			}

			// Positions other than 0 keep whatever text the recycled view already had.
			switch (position) {
			// 白名单
			case 0:
				holder.description.setText(R.string.str_setting_white_list);
				break;
			default:
				break;
			}
			// The checkbox is hidden on every row, recycled or new.
			holder.checkBox.setVisibility(View.GONE);
			return convertView;
		}

		class ViewsHolder {
			TextView description;
			CheckBox checkBox;
		}
	}
}
