/*
 * Search screen where the user picks a city and district, a year and season, and a query type,
 * sees the district on a map, and launches ShowResult with a BIG5-encoded query URL. onCreate
 * loads the last submitted choices from SharedPreferences, or defaults when none are saved. The
 * city picker's result updates the title and starts another geocoding task that recentres the map.
 * List rows open dialogs that write mYear, mSeason or mType and refresh ItemAdapter, which renders
 * those fields. Submitting builds the URL from the fields and saves them back.
 */
package com.evlaBex.android.EstateInfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;

public class SimpleSearch extends MapActivity {
	// SharedPreferences 
	private final String SIMPLEPREFSNAME = "simplesearch_preference";
	
	// 可調式變數
	// 是否為第一次啟動
	private boolean mFirstLaunch;
	
	// 網路查詢時所須的參數
	private String mCity;
	/**
	 * mSeason holds 1 to 4 and mType holds 1 or 2; ItemAdapter reads mType as an index via mType -
	 * 1.
	 */
	private String mVillage;
	private int mType;
	private int mYear;
	private int mSeason;
	
	// 進入另一個頁面的 Requst Code
	private final int PICKCITYREQUEST = 0;
	
	// 介面變數
	// 地點 Title
	private TextView mCityText;
	
	// 地圖
	private MapView mMapView;
	
	// 地圖控制變數
	private MapController mMapController;

	private Geocoder mGeocoder;
	
	// 選擇題目的 List
	private ListView mListView;
	private ItemAdapter mItemAdapter;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simplesearch);
        
        // 利用 SharedPreferences 設定上次訪問的資料
        SharedPreferences sharedPreferences = getSharedPreferences(SIMPLEPREFSNAME, MODE_PRIVATE);
    	// Stays true until the first submit writes false, so only a fresh install gets the zoom
    	// level set below.
    	mFirstLaunch = sharedPreferences.getBoolean("firstlaunch", true);
        mCity = sharedPreferences.getString("city", "台北市"); //預設值為台北市
    	mVillage = sharedPreferences.getString("village", "大同區"); // 預設值為大同區
    	mType = sharedPreferences.getInt("para1", 1); // 預設房地交易價格
    	
    	// 取得年份季別
    	Calendar rightnow = Calendar.getInstance();
    	// A saved year and season take precedence; the values computed from today are only
    	// defaults.
    	mYear = sharedPreferences.getInt("year", rightnow.get(Calendar.YEAR));
		
		// Calendar.MONTH is zero-based, so May is 4, which gives season 2; October to December (9
		// to 11) keep the initial 4.
		int month = rightnow.get(Calendar.MONTH);
		int season = 4;
		if (month == 0 || month == 1 || month == 2)
			season = 1;
		else if (month == 3 || month == 4 || month == 5)
			season = 2;
		else if (month == 6 || month == 7 || month == 8)
			season = 3;
		
    	mSeason = sharedPreferences.getInt("season", season);

        // 設定地點顯示區域
    	LinearLayout linearLayout = (LinearLayout) findViewById(R.id.simple_layout_citylayout);
    	linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 切換到另一頁面
				Intent intent = new Intent(SimpleSearch.this, CityPicker.class);
				// The chosen city and district come back through onActivityResult under
				// PICKCITYREQUEST.
				startActivityForResult(intent, PICKCITYREQUEST);
			}
		});
        
        mCityText = (TextView) findViewById(R.id.simple_text_cityname);
        mCityText.setText(mCity + " / " + mVillage);

        // 設定地圖
        mMapView = (MapView) findViewById(R.id.simple_mapview);
        mMapController = mMapView.getController();
        if (mFirstLaunch) {
		    mMapController.setZoom(6);
        }
        mMapView.setBuiltInZoomControls(true);
        
        mGeocoder = new Geocoder(this);
	    // Geocoding runs off the UI thread on city and district joined with no separator; the map
	    // recentres only if an address is found.
	    new QueryGeoPointTask().execute(mCity + mVillage);
        
	    // 選擇題目
        mListView = (ListView)findViewById(R.id.simple_list_items);
        mItemAdapter = new ItemAdapter(this);
        mListView.setAdapter(mItemAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions follow the order of mItemTitles in ItemAdapter: 0 is year and season,
				// 1 is query type.
				if (position == 0)
					showPickYearDialog();
				else if (position == 1)
					showPickTypeDialog();
				
			}
		});
        
        // 查詢按鈕
        Button button = (Button) findViewById(R.id.simple_button_submit);
        button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "http://www.land.moi.gov.tw/chhtml/quehl.asp";
		    	String request = "";
		    	try {
					request = request + "?Icity=" + URLEncoder.encode(mCity,"BIG5");
					request = request + "&Ivillage=" + URLEncoder.encode(mVillage,"BIG5");
					// 西元年轉為民國年
					request = request + "&hyear=" + URLEncoder.encode(String.valueOf(mYear - 1911),"BIG5");
					request = request + "&season=" + URLEncoder.encode(String.valueOf(mSeason),"BIG5");
					request = request + "&para1=" + URLEncoder.encode(String.valueOf(mType),"BIG5"); // 查詢關鍵字
					request = request + "&sarea=2"; // 查詢範圍
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				url = url + request;
				
		    	// ShowResult receives the city, the district and the full query URL.
		    	Intent intent = new Intent(SimpleSearch.this, ShowResult.class);
				Bundle bundle = new Bundle();
				bundle.putString("city", mCity);
				bundle.putString("village", mVillage);
				bundle.putString("urlString", url);
				intent.putExtras(bundle);
		    	startActivity(intent);
		    	
		    	// 儲存上次的查詢條件
		    	SharedPreferences sharedPreferences = getSharedPreferences(SIMPLEPREFSNAME, MODE_PRIVATE);
		    	SharedPreferences.Editor spEditor = sharedPreferences.edit();
		    	spEditor.putString("city", mCity);
		    	spEditor.putString("village", mVillage);
		    	spEditor.putInt("para1", mType);
		    	spEditor.putInt("year", mYear);
		    	spEditor.putInt("season", mSeason);
		    	spEditor.putBoolean("firstlaunch", false);
		    	spEditor.commit();
			}
		});
        
        Toast toast = Toast.makeText(this, "請輸入查詢條件", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 40);
        toast.show();
    }
    
    private void showPickYearDialog() {
    	int thisYear = Calendar.getInstance().get(Calendar.YEAR);
    	// In 2012 this gives 13 entries, from 2012 down to 2000, and index i shows thisYear - i.
    	int range = thisYear - 2000 + 1; // 2000 ~ thisYear  由今天開始往回 range 年
    	String []yearArray = new String[range];
    	
    	for(int i=0; i<range; i++) {
    		yearArray[i] = String.valueOf( (thisYear - i) );
    	}
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("選擇年份");
    	builder.setItems(yearArray, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// Maps the tapped index back the same way as the list was built; in 2012, item 3
				// gives 2009.
				int thisYear = Calendar.getInstance().get(Calendar.YEAR);
				mYear = thisYear - item;
				// The season dialog is chained next, and the list refreshes only once a season is
				// chosen.
				showPickSeasonDialog();
				
			}
		});
    	AlertDialog alertDialog = builder.create();
    	alertDialog.show();
    }
    
    private void showPickSeasonDialog() {
    	final String []seasonArray = new String[] {"第一季","第二季","第三季","第四季"};
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("選擇季別");
    	builder.setItems(seasonArray, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// Items 0 to 3 become seasons 1 to 4.
				mSeason = item + 1;
				mItemAdapter.notifyDataSetChanged();
			}
		});
    	AlertDialog alertDialog = builder.create();
    	alertDialog.show();
    }
    
    private void showPickTypeDialog() {
    	String []typeArray = new String[] {"房地交易價格","土地交易價格"};
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("選擇查詢種類");
    	builder.setItems(typeArray, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// Item 0 becomes 1 and item 1 becomes 2, matching the mType - 1 lookup in
				// ItemAdapter.
				mType = item + 1;
				mItemAdapter.notifyDataSetChanged();
			}
		});
    	AlertDialog alertDialog = builder.create();
    	alertDialog.show();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	switch(requestCode) {
    	case PICKCITYREQUEST:
    		// If the pick is cancelled, the previous city and district stay as they were.
    		if (resultCode == RESULT_OK) {
    			Bundle bundle = data.getExtras();
    			mCity = bundle.getString("city");
    			mVillage = bundle.getString("village");
    			mCityText.setText(mCity + " / " + mVillage);
    			
    			new QueryGeoPointTask().execute(mCity + mVillage);
    		    
    		}
    		break;
    	}
    }
    
	private class QueryGeoPointTask extends AsyncTask<String,Integer,Address> {
		@Override
		protected Address doInBackground(String... params) {
			String cityString = params[0];
			Address address = null;
			try {
				// Asks for at most one match; the result stays null if none is found or the lookup
				// throws.
				List<Address> addresses = mGeocoder.getFromLocationName(cityString, 1);
				if (addresses != null && !addresses.isEmpty())
					address = addresses.get(0);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return address;
		}
		
		@Override
		protected void onPostExecute(Address result) {
			if (result != null) {
				// GeoPoint takes microdegrees, so degrees are scaled and truncated: 25.0478
				// becomes 25047800.
				int latE6 = (int)(result.getLatitude() * 1000000);
				int lonE6 = (int)(result.getLongitude() * 1000000);
				GeoPoint geoPoint = new GeoPoint(latE6, lonE6);
				mMapController.animateTo(geoPoint);
			}		
		}
	}
	
    @Override
	protected boolean isRouteDisplayed() {
		// MapActivity requires this method; the map never shows a route.
		return false;
	}
    
    private class ItemAdapter extends BaseAdapter {
    	private Context mContext;
    	/**
    	 * Two rows in total, and their order must match the position checks in the click listener
    	 * and in getView.
    	 */
    	private String mItemTitles[] = {"年份季別","查詢種類"};
    	private String mSearchingType[] = {"房地交易價格","土地交易價格"};
    	
    	public ItemAdapter(Context c) {
    		mContext = c;
    	}
    	
		@Override
		public int getCount() {
			return mItemTitles.length;
		}

		@Override
		public Object getItem(int position) {
			return mItemTitles[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row view is inflated on every call.
			View view = View.inflate(mContext, R.layout.searchingitemcell, null);
			
			TextView textView = (TextView)view.findViewById(R.id.itemcell_text_title);
			textView.setText(mItemTitles[position]);
			
			textView = (TextView)view.findViewById(R.id.itemcell_text_value);
			
			String itemValue = null;
			if (position == 0) {
				itemValue = String.valueOf(mYear) + "年第" + String.valueOf(mSeason) + "季";
			}
			else if (position == 1) {
				// mType of 1 or 2 selects index 0 or 1.
				itemValue = mSearchingType[mType - 1];
			}
			
			textView.setText(itemValue);
			
			return view;
		}
    	
    }
}
