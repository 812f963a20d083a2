/*
 * Main screen of the app. It restores a saved county and district from the private preference file
 * "searchitems", falling back to defaults. It then shows a static list of search criteria labels
 * with two section headers. A button opens SimpleSearch, and nothing is returned from it to this
 * activity.
 */
package com.evlaBex.android.EstateInfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

public class EstateInfo extends Activity {
	/**
	 * Name of the private SharedPreferences file whose "city" and "district" values are restored
	 * in onCreate.
	 */
	private final String PREFS_NAME = "searchitems";

	private String mCity;
	private String mDistrict;
	private String mTradeType;
	/**
	 * The two trade-type choices offered by the app.
	 */
	private String[] mTradeTypeArray = { "房地", "土地" };
	private int mFromYear;
	private int mToYear;
	private int mFromSeason;
	private int mToSeason;
	private String mStreet;
	private String mUsageType;
	private String mUsageArea;
	private int mLowerPrice;
	private int mUpperPrice;

	private ListView mListView;
	private SearchingItemAdapter mSearchingItemAdapter;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchingitems);

		// Load settings from preference
		SharedPreferences savedPref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// The defaults are the adapter's first county and its first district, used until values
		// are saved under "city" and "district".
		mCity = savedPref.getString("city", "台北市");
		mDistrict = savedPref.getString("district", "大同區");

		// This list only displays labels; the row views do not show the restored values.
		mListView = (ListView) findViewById(R.id.items_list_itmelist);
		mSearchingItemAdapter = new SearchingItemAdapter(EstateInfo.this);
		mListView.setAdapter(mSearchingItemAdapter);

		// Settings changing button
		Button btn_changeSettings = (Button) findViewById(R.id.items_button_submit);
		btn_changeSettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This uses startActivity rather than startActivityForResult, so nothing that
				// SimpleSearch produces comes back here.
				Intent i = new Intent(EstateInfo.this, SimpleSearch.class);
				startActivity(i);
			}
		});

	}

	/**
	 * Adapts the fixed label array to the ListView. Rows at positions 0 and 4 act as headers.
	 */
	private class SearchingItemAdapter extends BaseAdapter {

		/**
		 * Positions 0 and 4 are section headers. If entries are inserted or reordered, the
		 * hard-coded indexes in isEnabled and getView must change with them.
		 */
		private String[] items = { "必要項目", "縣市", "交易類別", "交易季別", "其他項目", "街道名稱",
				"用途類別", "使用分區", "交易總價" };
		private Context mContext;

		public SearchingItemAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return items.length;
		}

		public Object getItem(int position) {
			return items[position];
		}

		// Section headers (positions 0 and 4) are not selectable
		public boolean isEnabled(int position) {
			return (position == 4 || position == 0) ? false : true;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so each call builds a new TextView.
			TextView titletext = new TextView(mContext);

			// Header rows get an opaque dark background and no padding, while ordinary rows get 10
			// pixels of horizontal padding.
			if (position == 0 || position == 4)
				titletext.setBackgroundColor(Color.argb(255, 32, 24, 24));
			else
				titletext.setPadding(10, 0, 10, 0);

			titletext.setText(items[position]);
			return titletext;
		}
	}

}
