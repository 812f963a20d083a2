/*
 * Shows the rows of a transaction table fetched from the URL passed in the intent, as a sortable
 * list with a detail dialog and a unit-price chart. onCreate starts a MyHtmlParserThread with two
 * handlers. An EstateParserHandler turns each table row after the first into a Bundle. An
 * EstateThreadHandler receives those Bundles as FIND_ITEM messages and appends them to the
 * EstateListAdapter. On END_PARSING it marks loading complete and fills the adapter's unit-price
 * histogram, which the chart menu item turns into a chart image that LoadImageAsyncTask loads.
 * Column-title taps re-sort the list, and sort state changes only once loading is complete;
 * mDisplayId, kept in shared preferences, picks which group of columns the title bar and every row
 * show.
 */
package com.evlaBex.android.EstateInfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ShowResult extends Activity{
	/**
	 * Preference file where the chosen display mode is kept under "displayid"; onCreate reads it
	 * and onOptionsItemSelected writes it.
	 */
	private final String SIMPLEPREFSNAME = "simplesearch_preference";
	/**
	 * The first three values also serve as child indexes of the title and cell ViewFlippers, so
	 * the children of those flippers must stay in this order; SHOW_UNITPRICECHART is used only as
	 * a menu id.
	 */
	private final int SHOW_PRICE = 0, SHOW_STREET = 1, SHOW_USAGE = 2, SHOW_UNITPRICECHART = 3;
	
	private ListView mListView;
	private EstateListAdapter mEstateListAdapter;
	private MyHtmlParserThread mHtmlParserThread;
	private ViewFlipper mViewFlipper;
	private FrameLayout mInformationLayout;
	private RelativeLayout mProgressLayout;
	private LinearLayout mPriceTitleLayout, mStreetTitleLayout, mUsageTitleLayout;
	
	private String mCity, mVillage;
	private boolean mSortOrderFlag;
	/**
	 * -1 means no column has been sorted yet, so the first tap on any title selects that column
	 * and starts with mSortOrderFlag true.
	 */
	private int mSortType = -1;
	private int mDisplayId;// 0:show price  1:show street 2:show usage
	/**
	 * The handler clears isShowInformation when the first row arrives and sets isCompleteLoading
	 * at END_PARSING; the title listeners check isCompleteLoading before changing the sort state.
	 */
	boolean isShowInformation = true, isCompleteLoading = false;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showresult);
		
		mListView = (ListView) findViewById(R.id.showresult_list_estateinfo);
		mEstateListAdapter = new EstateListAdapter(this);
		mListView.setAdapter(mEstateListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				showResultDialog(position);
			}
		});
		
		mInformationLayout = (FrameLayout) findViewById(R.id.showresult_layout_information);
		mProgressLayout = (RelativeLayout) findViewById(R.id.showresult_layout_progresslayout);
		mViewFlipper = (ViewFlipper) findViewById(R.id.showresult_viewflipper);
		mPriceTitleLayout = (LinearLayout) findViewById(R.id.showresult_layout_pricelayout);
		mUsageTitleLayout = (LinearLayout) findViewById(R.id.showresult_layout_usagelayout);
		mStreetTitleLayout = (LinearLayout) findViewById(R.id.showresult_layout_streetlayout);
		
		SharedPreferences sharedPreferences = getSharedPreferences(SIMPLEPREFSNAME, Context.MODE_PRIVATE);
		// Falls back to the price view when no choice has been saved yet.
		mDisplayId = sharedPreferences.getInt("displayid", SHOW_PRICE);
		selectTitleLayout();
		
		Bundle bundle = getIntent().getExtras();
		mCity = bundle.getString("city");
		mVillage = bundle.getString("village");
		String urlString = bundle.getString("urlString");
		// The handler is constructed here on the main thread, so its handleMessage runs on the UI
		// thread and may change the adapter and views; the parser handler is given to the thread
		// to receive the SAX events.
		mHtmlParserThread = new MyHtmlParserThread(new EstateThreadHandler(),new EstateParserHandler());
		mHtmlParserThread.setUrlString(urlString);
		mHtmlParserThread.start();
		
		// Every sorting title follows one rule: tapping the column that is already sorted flips
		// the direction, and tapping another column selects it with mSortOrderFlag true, which
		// sortItems treats as largest first.
		TextView architecture = (TextView) findViewById(R.id.showresult_text_architecture);
		architecture.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(isCompleteLoading)
				{
					if(mSortType == EstateListAdapter.ARCHITECTURE)
						mSortOrderFlag = !mSortOrderFlag;
					else
					{
						mSortType = EstateListAdapter.ARCHITECTURE;
						mSortOrderFlag = true;
					}
				}
				mEstateListAdapter.sortItems(EstateListAdapter.ARCHITECTURE, mSortOrderFlag);
			}
		});
		
		TextView streetRelation = (TextView) findViewById(R.id.showresult_text_streetrelation);
		streetRelation.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(isCompleteLoading)
				{
					if(mSortType == EstateListAdapter.STREET_RELATION)
						mSortOrderFlag = !mSortOrderFlag;
					else
					{
						mSortType = EstateListAdapter.STREET_RELATION;
						mSortOrderFlag = true;
					}
				}
				mEstateListAdapter.sortItems(EstateListAdapter.STREET_RELATION, mSortOrderFlag);
			}
		});
		
		TextView areaType = (TextView) findViewById(R.id.showresult_text_areatype);
		areaType.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(isCompleteLoading)
				{
					if(mSortType == EstateListAdapter.AREA_TYPE)
						mSortOrderFlag = !mSortOrderFlag;
					else
					{
						mSortType = EstateListAdapter.AREA_TYPE;
						mSortOrderFlag = true;
					}
				}
				mEstateListAdapter.sortItems(EstateListAdapter.AREA_TYPE, mSortOrderFlag);
			}
		});
		
		// resetOrder restores arrival order but leaves mSortType and mSortOrderFlag untouched, so
		// the next tap on the last sorted column sorts it in the opposite direction to its
		// previous sort.
		TextView textStreetAreaTitle = (TextView) findViewById(R.id.showresult_text_streetareatitle);
		textStreetAreaTitle.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(isCompleteLoading)
				{
					mEstateListAdapter.resetOrder();
				}
			}
		});
		
		TextView textLandAreaTitle = (TextView) findViewById(R.id.showresult_text_landareatitle);
		textLandAreaTitle.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(isCompleteLoading)
				{
					if(mSortType == EstateListAdapter.LAND_AREA)
						mSortOrderFlag = !mSortOrderFlag;
					else
					{
						mSortType = EstateListAdapter.LAND_AREA;
						mSortOrderFlag = true;
					}
					mEstateListAdapter.sortItems(EstateListAdapter.LAND_AREA, mSortOrderFlag);
				}
			}
		});
		
		TextView textHouseAreaTitle = (TextView) findViewById(R.id.showresult_text_houseareatitle);
		textHouseAreaTitle.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(isCompleteLoading)
				{
					if(mSortType == EstateListAdapter.HOUSE_AREA)
						mSortOrderFlag = !mSortOrderFlag;
					else
					{
						mSortType = EstateListAdapter.HOUSE_AREA;
						mSortOrderFlag = true;
					}
					mEstateListAdapter.sortItems(EstateListAdapter.HOUSE_AREA, mSortOrderFlag);
				}
			}
		});
		
		TextView textTotalPriceTitle = (TextView) findViewById(R.id.showresult_text_totalpricetitle);
		textTotalPriceTitle.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(isCompleteLoading)
				{
					if(mSortType == EstateListAdapter.TOTAL_PRICE)
						mSortOrderFlag = !mSortOrderFlag;
					else
					{
						mSortType = EstateListAdapter.TOTAL_PRICE;
						mSortOrderFlag = true;
					}
					mEstateListAdapter.sortItems(EstateListAdapter.TOTAL_PRICE, mSortOrderFlag);
				}
			}
		});
		
		TextView textUnitPriceTitle = (TextView) findViewById(R.id.showresult_text_unitpricetitle);
		textUnitPriceTitle.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(isCompleteLoading)
				{
					if(mSortType == EstateListAdapter.UNIT_PRICE)
						mSortOrderFlag = !mSortOrderFlag;
					else
					{
						mSortType = EstateListAdapter.UNIT_PRICE;
						mSortOrderFlag = true;
					}
					mEstateListAdapter.sortItems(EstateListAdapter.UNIT_PRICE, mSortOrderFlag);
				}
			}
		});
		
		TextView textUsage = (TextView) findViewById(R.id.showresult_text_usage);
		textUsage.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(isCompleteLoading)
				{
					if(mSortType == EstateListAdapter.USAGE)
						mSortOrderFlag = !mSortOrderFlag;
					else
					{
						mSortType = EstateListAdapter.USAGE;
						mSortOrderFlag = true;
					}
					mEstateListAdapter.sortItems(EstateListAdapter.USAGE, mSortOrderFlag);
				}
			}
		});
		
		TextView textComplete = (TextView) findViewById(R.id.showresult_text_complete);
		textComplete.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(isCompleteLoading)
				{
					if(mSortType == EstateListAdapter.COMPLETE)
						mSortOrderFlag = !mSortOrderFlag;
					else
					{
						mSortType = EstateListAdapter.COMPLETE;
						mSortOrderFlag = true;
					}
					mEstateListAdapter.sortItems(EstateListAdapter.COMPLETE, mSortOrderFlag);
				}
			}
		});
		
		TextView textRoadWidth = (TextView) findViewById(R.id.showresult_text_roadwidth);
		textRoadWidth.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(isCompleteLoading)
				{
					if(mSortType == EstateListAdapter.ROAD_WIDTH)
						mSortOrderFlag = !mSortOrderFlag;
					else
					{
						mSortType = EstateListAdapter.ROAD_WIDTH;
						mSortOrderFlag = true;
					}
					mEstateListAdapter.sortItems(EstateListAdapter.ROAD_WIDTH, mSortOrderFlag);
				}
			}
		});
		
		TextView textTotalFloors = (TextView) findViewById(R.id.showresult_text_totalfloors);
		textTotalFloors.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(isCompleteLoading)
				{
					if(mSortType == EstateListAdapter.TOTAL_FLOORS)
						mSortOrderFlag = !mSortOrderFlag;
					else
					{
						mSortType = EstateListAdapter.TOTAL_FLOORS;
						mSortOrderFlag = true;
					}
					mEstateListAdapter.sortItems(EstateListAdapter.TOTAL_FLOORS, mSortOrderFlag);
				}
			}
		});
		
		TextView textTransferedFloor = (TextView) findViewById(R.id.showresult_text_transferedfloor);
		textTransferedFloor.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(isCompleteLoading)
				{
					if(mSortType == EstateListAdapter.TRANSFERED_FLOOR)
						mSortOrderFlag = !mSortOrderFlag;
					else
					{
						mSortType = EstateListAdapter.TRANSFERED_FLOOR;
						mSortOrderFlag = true;
					}
					mEstateListAdapter.sortItems(EstateListAdapter.TRANSFERED_FLOOR, mSortOrderFlag);
				}
			}
		});
	}

	//Three layout for three types information. select which to show.
	private void selectTitleLayout(){
		// Rows choose their own flipper child from the same field in getView, so they follow the
		// title bar once the adapter is notified.
		mViewFlipper.setDisplayedChild(mDisplayId);
	}
	
	//Show details of the list item at position in a dialog.
	private void showResultDialog(int position){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		View dialogLayout = View.inflate(this, R.layout.resultdialog, null);
		// getItem reads the display-ordered list that backs the ListView, so the position matches
		// the tapped row even after sorting.
		EstateListAdapter.EstateData estateData = (EstateListAdapter.EstateData) mEstateListAdapter.getItem(position);
		
		TextView textStreetName = (TextView) dialogLayout.findViewById(R.id.resultdialog_text_streetname);
		textStreetName.setText(estateData.streetAreaName);
		
		TextView textRoadWidth = (TextView) dialogLayout.findViewById(R.id.resultdialog_text_roadwidth);
		textRoadWidth.setText(estateData.roadWidth);
		
		TextView textStreetRelation = (TextView) dialogLayout.findViewById(R.id.resultdialog_text_streetrelation);
		textStreetRelation.setText(estateData.streetRelation);
		
		TextView textUsage = (TextView) dialogLayout.findViewById(R.id.resultdialog_text_usage);
		textUsage.setText(estateData.usage);
		
		TextView textArchitecture = (TextView) dialogLayout.findViewById(R.id.resultdialog_text_architecture);
		textArchitecture.setText(estateData.architecture);
		
		String year,month;
		// The completion text is split after three characters: "10203" gives year "102" and month
		// "03", while "98" stays whole as the year with an empty month.
		if(estateData.complete.length() > 3){
			year = estateData.complete.substring(0, 3);
			month = estateData.complete.substring(3);
		}
		else
		{
			year = estateData.complete;
			month = "";
		}
		
		Calendar cal = Calendar.getInstance();
		int yearAD = 0;
		int currYear = cal.get(Calendar.YEAR);
		int buildAge;
		// Only an all-digit year is converted, by adding 1911, with the age taken as the current
		// calendar year minus that result; any other year leaves yearAD at 0, which selects the
		// raw text below.
		if(year.matches("[0-9]+"))
		{
			yearAD = (Integer.parseInt(year) + 1911);
			buildAge = currYear - yearAD;
		}
		else
			buildAge = 0;
		
		TextView textComplete = (TextView) dialogLayout.findViewById(R.id.resultdialog_text_complete);
		// A completion that is no number, or is empty, is shown as it is.
		textComplete.setText(yearAD > 0 ? yearAD + "年" + month + "月" + "(" + buildAge + "年)" : estateData.complete);
		
		TextView textTransferedFloor = (TextView) dialogLayout.findViewById(R.id.resultdialog_text_transferedfloor);
		textTransferedFloor.setText(estateData.transferedFloor);
		
		TextView textTotalFloors = (TextView) dialogLayout.findViewById(R.id.resultdialog_text_totalfloors);
		textTotalFloors.setText(estateData.totalFloors);
		
		TextView textLandType = (TextView) dialogLayout.findViewById(R.id.resultdialog_text_landtype);
		textLandType.setText(estateData.areaType);
		
		// Areas and unit price get two decimals, so 12.5 shows as "12.50"; total price is floored
		// to a whole number, so 1234.9 shows as "1234".
		DecimalFormat df = new DecimalFormat("0.00");
		TextView textLandArea = (TextView) dialogLayout.findViewById(R.id.resultdialog_text_landarea);
		textLandArea.setText(df.format(estateData.landArea));
		
		TextView textHouseArea = (TextView) dialogLayout.findViewById(R.id.resultdialog_text_housearea);
		textHouseArea.setText(df.format(estateData.houseArea));
		
		TextView textUnitPrice = (TextView) dialogLayout.findViewById(R.id.resultdialog_text_unitprice);
		textUnitPrice.setText(df.format(estateData.unitPrice));
		
		TextView textTotalPrice = (TextView) dialogLayout.findViewById(R.id.resultdialog_text_totalprice);
		textTotalPrice.setText(String.valueOf((int)Math.floor(estateData.totalPrice)));
		
		builder.setTitle("查詢結果");
		builder.setView(dialogLayout);
		// The street name is captured when the dialog is built; city and village are read from the
		// activity when the button is pressed.
		builder.setPositiveButton("查看地圖", new EstateDialogOnClickListener(estateData.streetAreaName));
		builder.setNegativeButton("返回", null);
		builder.create().show();
	}
	
	//Opens a map for the street of the selected item
	private class EstateDialogOnClickListener implements DialogInterface.OnClickListener 
	{
		private String mStreetName;
		
		public EstateDialogOnClickListener(String streetName)
		{
			mStreetName = streetName;
		}
		public void onClick(DialogInterface dialog, int which) {
			// City, village and street are joined with no separator into a single geo query,
			// handed to whichever app handles ACTION_VIEW for it.
			Uri uri = Uri.parse("geo:0,0?q=" + mCity + mVillage + mStreetName); 
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri); 
			startActivity(intent);

		}
	}
	
	//Show unit price distribution chart.
	private void showUnitPriceStatisticChart(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("每坪單價統計");
		
		View dialogView = View.inflate(this, R.layout.statisticimageview, null);
		
		// Builds a stacked bar chart request; its data series is the eleven histogram bins joined
		// by commas.
		String url = "http://chart.apis.google.com/chart?chs=320x200&cht=bvs&chco=4669AD&chbh=20,5";
		url += "&chd=t:";
		// Opened before END_PARSING, the histogram is still all zeros and mUnitPriceHistMax is 0,
		// so the chart shows empty bars.
		url += String.valueOf(mEstateListAdapter.mUnitPriceHistogram[0]);
		// Bins 0 to 10 cover unit prices in steps of ten, and the last bin holds every price
		// capped at 100.
		for(int i = 1 ; i < 11 ; i++)
		{
			url += ",";
			url += String.valueOf(mEstateListAdapter.mUnitPriceHistogram[i]);
		}
		url += "&chxt=x,x,y";
		// Axis 0 runs from 0 to 110 in steps of ten, one tick per bin edge; axis 2 and the data
		// scale both end at mUnitPriceHistMax + 10, which always exceeds the tallest bin because
		// the max is rounded down to a multiple of ten.
		url += "&chxr=0,0,110,10|2,0," + String.valueOf(mEstateListAdapter.mUnitPriceHistMax + 10);
		url += "&chds=0," + String.valueOf(mEstateListAdapter.mUnitPriceHistMax + 10);
		
		try {
			// Axis 1 gets one URL-encoded unit label, placed at position 9 by chxp; if encoding
			// fails, both parameters are left out and the chart is requested without the label.
			url += "&chxl=" + URLEncoder.encode("1:||（萬元/坪）","UTF8");
			url += "&chxp=1,9";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// The image is fetched off the UI thread while the dialog shows at once with its progress
		// bar; the task later fills the same view.
		LoadImageAsyncTask asyncTask = new LoadImageAsyncTask(dialogView);
		asyncTask.execute(url);
		
		builder.setView(dialogView);
		
		builder.create().show();
	}
	
	
	//register options menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// Item ids are the SHOW_* constants so onOptionsItemSelected can switch on them; the order
		// arguments put usage before street in the menu.
		menu.addSubMenu(Menu.NONE, SHOW_PRICE, Menu.NONE, "顯示價格資訊");
		menu.addSubMenu(Menu.NONE, SHOW_USAGE, 1,"顯示用途資訊");
		menu.addSubMenu(Menu.NONE, SHOW_STREET, 2,"顯示街道關係");
		menu.addSubMenu(Menu.NONE, SHOW_UNITPRICECHART, 3, "每坪單價統計圖");
		
	    return super.onCreateOptionsMenu(menu);		
	}
	
	//handle options item select
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the three display choices are saved and redrawn; the chart item and any other id
		// skip that step.
		boolean selectToSavePreferences = true;
		switch(item.getItemId())
		{
			case SHOW_PRICE:
				mDisplayId = SHOW_PRICE;
			break;
			case SHOW_STREET:
				mDisplayId = SHOW_STREET;
			break;
			case SHOW_USAGE:
				mDisplayId = SHOW_USAGE;
			break;
			case SHOW_UNITPRICECHART:
				selectToSavePreferences = false;
				showUnitPriceStatisticChart();
			break;
			default:
				selectToSavePreferences = false;
			break;
		}
		if(selectToSavePreferences)
		{
			SharedPreferences sharedPreferences = getSharedPreferences(SIMPLEPREFSNAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor spEditor = sharedPreferences.edit();
			spEditor.putInt("displayid", mDisplayId);
			spEditor.commit();
			
			selectTitleLayout();
			// Notifying makes getView rebuild the visible cells, so each one flips to the child
			// for the new mDisplayId.
			mEstateListAdapter.notifyDataSetChanged();
		}
		return super.onOptionsItemSelected(item);
	}
	
	//////////////////////////////////////////////////////////////////
	//Html parser handler
	private class EstateParserHandler extends DefaultHandler
	{
		/**
		 * The flags track which tags are open; trCount counts finished rows in the current table,
		 * so its first row is skipped, and tdCount is the column index of the current cell within
		 * its row.
		 */
		private boolean inTableTag = false, inTrTag = false, inTdTag = false;
		private int trCount = 0, tdCount = 0;
		private Bundle mItemDataBundle;
		
        /**
         * EstateThreadHandler acts on END_PARSING from endDocument; the START_PARSING sent here is
         * not handled there.
         */
        public void startDocument() throws SAXException {
        	MyHtmlParserThread.sendParserState(MyHtmlParserThread.START_PARSING);
        }       
        
        public void endDocument() throws SAXException {
        	MyHtmlParserThread.sendParserState(MyHtmlParserThread.END_PARSING);
        }
        
        public void startElement(String namespaceURI, String localName,
			 						String qName, Attributes atts) throws SAXException {
            // Tag names are compared ignoring case. A table start resets the row count, so the
            // first row of every table is skipped.
            if (localName.equalsIgnoreCase("table"))
            {
            	inTableTag = true;
            	inTrTag = false;
            	inTdTag = false;
            	trCount = 0;
            }
            else if(localName.equalsIgnoreCase("tr"))
            {
            	inTrTag = true;
            	tdCount = 0;
            	// A fresh Bundle is made for each row, so each row's cells go into their own
            	// Bundle.
            	mItemDataBundle = new Bundle();
            }
            else if(localName.equalsIgnoreCase("td"))
            {
            	inTdTag = true;
            }
        } //end startElement
        
        public void endElement(String namespaceURI, String localName,
                	 			String qName) throws SAXException {
            if (localName.equalsIgnoreCase("table"))
            {
            }
            else if(localName.equalsIgnoreCase("tr"))
            {
            	inTrTag = false;
            	// trCount is incremented only after this check, so the row ending at count 0 is
            	// never sent.
            	if(trCount > 0)
            		MyHtmlParserThread.sendFoundData(mItemDataBundle);
            	trCount++;
            	tdCount = 0;
            }
            else if(localName.equalsIgnoreCase("td"))
            {
            	inTdTag = false;
            	// Advancing the index when a cell ends makes the next cell's text land under the
            	// next column key.
            	tdCount++;
            }
        }
        
        public void characters(char[] ch, int start, int length){
        	// SAX may deliver one cell's text in several calls; each call stores its chunk under
        	// the column key, replacing an earlier chunk for the same cell.
        	String data = new String(ch, start, length);
        	// A literal "&nbsp;" left in the cell text becomes a plain space.
        	data = data.replace("&nbsp;", " ");
        	
        	if(inTableTag && inTrTag && inTdTag)
        	{
        		if(trCount > 0)
        		{
        			// Columns 0 to 8 are kept as text, and columns 9 to 11 are parsed as floats
        			// with 0 on failure, so "12.5" gives 12.5 and "--" gives 0; cells past column
        			// 11 are dropped.
        			switch(tdCount){
        				case 0:
        					mItemDataBundle.putString("streetarea", data);
        				break;
        				case 1:
        					mItemDataBundle.putString("roadwidth", data);
        				break;
        				case 2:
        					mItemDataBundle.putString("streetrelation", data);
        				break;
        				case 3:
        					mItemDataBundle.putString("usage", data);
        				break;
        				case 4:
        					mItemDataBundle.putString("architecture", data);
        				break;
        				case 5:
        					mItemDataBundle.putString("complete", data);
        				break;
        				case 6:
        					mItemDataBundle.putString("transferedfloor", data);
        				break;
        				case 7:
        					mItemDataBundle.putString("totalfloors", data);
        				break;
        				case 8:
        					mItemDataBundle.putString("areatype", data);
        				break;
        				case 9:
        					try
        					{
        						mItemDataBundle.putFloat("landarea", Float.parseFloat(data));
        					}
        					catch(NumberFormatException e)
        					{
        						mItemDataBundle.putFloat("landarea", 0.0f);
        					}
        				break;
        				case 10:
        					try
        					{
        						mItemDataBundle.putFloat("housearea", Float.parseFloat(data));
        					}
        					catch(NumberFormatException e)
        					{
        						mItemDataBundle.putFloat("housearea", 0.0f);
        					}
        				break;
        				case 11:
        					try
        					{
        						mItemDataBundle.putFloat("totalprice", Float.parseFloat(data));
        					}
        					catch(NumberFormatException e)
        					{
        						mItemDataBundle.putFloat("totalprice", 0.0f);
        					}
        				break;
        			}
        		}
        	}
        }
	}
	
	//////////////////////////////////////////////////////////////////
	//Estate parser thread handler
	private class EstateThreadHandler extends Handler
	{

		public void handleMessage(Message msg) {
			// Every message carries its kind under "state": FIND_ITEM for a parsed row, whose fields
			// sit in the same data Bundle, and END_PARSING when the document ends. Any other value
			// is ignored.
			int state = msg.getData().getInt("state");
			switch(state){
				case MyHtmlParserThread.FIND_ITEM: // a table row was parsed
					// The information layout is hidden once, when the first row arrives.
					if(isShowInformation)
					{
						mInformationLayout.setVisibility(View.INVISIBLE);
						isShowInformation = false;
					}
					
					mEstateListAdapter.addItem(msg.getData());
				break;
				case MyHtmlParserThread.END_PARSING: // document parsing finished
					if(mEstateListAdapter.getCount() == 0)
						mProgressLayout.setVisibility(View.INVISIBLE);

					isCompleteLoading = true;
					// Each unit price is capped at 100 and binned by tens: 37.5 goes to bin 3 and
					// 250 to bin 10. A zero house area gives an infinite price, binned as 10, or
					// NaN when the total price is also 0, which the int cast turns into bin 0.
					for(int i = 0 ; i < mEstateListAdapter.getCount() ; i++)
					{
						EstateListAdapter.EstateData ed = (EstateListAdapter.EstateData) mEstateListAdapter.getItem(i);
						float unitPrice = ed.unitPrice;
						if(unitPrice > 100.0f)
							unitPrice = 100.0f;
						mEstateListAdapter.mUnitPriceHistogram[(int)Math.floor(unitPrice / 10)]++;
					}
					
					int max = 0;
					// The maximum is taken over the eleven bins the chart uses.
					for(int i = 0 ; i < 11 ; i++)
					{
						if(mEstateListAdapter.mUnitPriceHistogram[i] > max)
							max = mEstateListAdapter.mUnitPriceHistogram[i];
					}
					// max / 10 is integer division, so Math.ceil gets a whole number and the
					// result is max rounded down to a multiple of ten: 23 gives 20 and 30 gives
					// 30.
					mEstateListAdapter.mUnitPriceHistMax = (int) (Math.ceil(max / 10) * 10.0);
				break;
			}
		}
	}
	
	//////////////////////////////////////////////////////////////////
	//List adapter
	private class EstateListAdapter extends BaseAdapter
	{
		/**
		 * Column ids passed by the title listeners to sortItems; an id without a case there leaves
		 * the order unchanged and only notifies.
		 */
		public final static int LAND_AREA = 0, HOUSE_AREA = 1, TOTAL_PRICE = 2, UNIT_PRICE = 3, ARCHITECTURE = 4, COMPLETE = 5, ROAD_WIDTH = 6, USAGE = 7, AREA_TYPE = 8, STREET_NAME = 9;
		public final static int TOTAL_FLOORS = 10, TRANSFERED_FLOOR = 11, STREET_RELATION = 12;
		
		private Context mContext;
		/**
		 * mEstateArray keeps arrival order for resetOrder. mSortedArray holds the same objects in
		 * display order and backs getCount, getItem and getView. addItem and clearItems change
		 * both lists together, so they stay the same length.
		 */
		private ArrayList<EstateData> mEstateArray = new ArrayList<EstateData>();
		private ArrayList<EstateData> mSortedArray = new ArrayList<EstateData>();
		
		/**
		 * The handler writes, and the chart reads, indexes 0 to 10 only.
		 */
		public int mUnitPriceHistogram[] = new int[21];
		public int mUnitPriceHistMax;
		
		public class EstateData
		{
			public String streetAreaName, roadWidth, streetRelation, usage, totalFloors, transferedFloor, architecture, complete, areaType;
			public float landArea, houseArea, totalPrice, unitPrice;
		}
		public EstateListAdapter(Context context)
		{
			mContext = context;
		}
		
		public int getCount() {
			return mSortedArray.size();
		}

		public Object getItem(int position) {
			return mSortedArray.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			EstateData ed;
			View resultCell = View.inflate(mContext, R.layout.estateresultcell, null);
			LinearLayout celllayout = (LinearLayout) resultCell.findViewById(R.id.resultcell_layout_celllayout);
			// Rows at even positions get a dark gray background; odd rows keep the layout's own.
			if(position % 2 == 0)
			{
				celllayout.setBackgroundColor(Color.DKGRAY);
			}
			ed = mSortedArray.get(position);
			
			TextView text;
			text = (TextView) resultCell.findViewById(R.id.resultcell_text_streetarea);
			text.setText(ed.streetAreaName);
			
			DecimalFormat df = new DecimalFormat("0.00");
			
			text = (TextView) resultCell.findViewById(R.id.resultcell_text_landarea);
			text.setText(df.format(ed.landArea));
			
			text = (TextView) resultCell.findViewById(R.id.resultcell_text_housearea);
			text.setText(df.format(ed.houseArea));
			
			text = (TextView) resultCell.findViewById(R.id.resultcell_text_totalprice);
			text.setText(String.valueOf((int)Math.floor(ed.totalPrice)));
					
			text = (TextView) resultCell.findViewById(R.id.resultcell_text_unitprice);
			text.setText(df.format(ed.unitPrice));
			
			text = (TextView) resultCell.findViewById(R.id.resultcell_text_roadwidth);
			text.setText(ed.roadWidth);
			
			text = (TextView) resultCell.findViewById(R.id.resultcell_text_streetrelation);
			text.setText(ed.streetRelation);
			
			text = (TextView) resultCell.findViewById(R.id.resultcell_text_usage);
			text.setText(ed.usage);
			
			text = (TextView) resultCell.findViewById(R.id.resultcell_text_architecture);
			text.setText(ed.architecture);
			
			text = (TextView) resultCell.findViewById(R.id.resultcell_text_areatype);
			text.setText(ed.areaType);
			
			text = (TextView) resultCell.findViewById(R.id.resultcell_text_totalfloors);
			text.setText(ed.totalFloors);
			
			text = (TextView) resultCell.findViewById(R.id.resultcell_text_transferedfloor);
			text.setText(ed.transferedFloor);
			
			text = (TextView) resultCell.findViewById(R.id.resultcell_text_complete);
			// The same three-character split as in the dialog, so "10203" shows as "102/03".
			if(ed.complete.length() > 3)
			{
				String show = ed.complete.substring(0,3) + "/" + ed.complete.substring(3);
				text.setText(show);
			}
			else
				text.setText(ed.complete);
			
			ViewFlipper viewFlipper = (ViewFlipper) resultCell.findViewById(R.id.resultcell_viewflipper);
			viewFlipper.setDisplayedChild(mDisplayId);
			
			return resultCell;
		}
		
		public void addItem(Bundle bundle)
		{
			EstateData ed = new EstateData();
			// A missing text cell becomes "", so the length and substring calls in getView and
			// showResultDialog get a string; missing floats read as 0.0f.
			ed.streetAreaName = bundle.getString("streetarea", "");
			ed.roadWidth = bundle.getString("roadwidth", "");
			ed.streetRelation = bundle.getString("streetrelation", "");
			ed.usage = bundle.getString("usage", "");
			ed.architecture = bundle.getString("architecture", "");
			ed.complete = bundle.getString("complete", "");
			ed.transferedFloor = bundle.getString("transferedfloor", "");
			ed.totalFloors = bundle.getString("totalfloors", "");
			ed.areaType = bundle.getString("areatype", "");
			ed.landArea = bundle.getFloat("landarea");
			ed.houseArea = bundle.getFloat("housearea");
			ed.totalPrice = bundle.getFloat("totalprice");
			// Unit price is derived rather than parsed: a total of 1500 over a house area of 30
			// gives 50.
			ed.unitPrice = ed.totalPrice/ed.houseArea;
			
			mEstateArray.add(ed);
			mSortedArray.add(ed);
			notifyDataSetChanged();
		}
		
		public void clearItems(){
			mEstateArray.clear();
			mSortedArray.clear();
			notifyDataSetChanged();
		}
		/**
		 * Selection-style pass: tmp holds the candidate for slot i, and each later element that
		 * passes the test takes tmp's place at j while becoming the new candidate. With [1,3,2]
		 * and true, slot 0 gets 3 to give [3,1,2], then slot 1 gets 2 to give [3,2,1]; true sorts
		 * largest first, false smallest first, and with true equal values also swap.
		 */
		public void sortItems(int sortType, boolean sortOrderFlag){
			float f1 = 0.0f, f2 = 0.0f;
			String s1 = "", s2 = "";
			// Each sort type fills either the float pair or the string pair, and the second switch
			// reads only the pair that its type filled.
			EstateData tmp;
			for(int i = 0  ; i < mSortedArray.size() ; i++)
			{
				tmp = mSortedArray.get(i);
				for(int j = i + 1 ; j < mSortedArray.size() ; j++)
				{
					EstateData tmp2 = mSortedArray.get(j);
					switch(sortType){
						case LAND_AREA:
							f1 = tmp.landArea;
							f2 = tmp2.landArea;
							break;
						case HOUSE_AREA:
							f1 = tmp.houseArea;
							f2 = tmp2.houseArea;
							break;
						case TOTAL_PRICE:
							f1 = tmp.totalPrice;
							f2 = tmp2.totalPrice;
							break;
						case UNIT_PRICE:
							f1 = tmp.unitPrice;
							f2 = tmp2.unitPrice;
							break;
						case ARCHITECTURE:
							s1 = tmp.architecture;
							s2 = tmp2.architecture;
							break;
						case COMPLETE:
							s1 = tmp.complete;
							s2 = tmp2.complete;
							break;
						case TOTAL_FLOORS:
							f1 = floorValue(tmp.totalFloors);
							f2 = floorValue(tmp2.totalFloors);
							break;
						case TRANSFERED_FLOOR:
							f1 = floorValue(tmp.transferedFloor);
							f2 = floorValue(tmp2.transferedFloor);
							break;
						case USAGE:
							s1 = tmp.usage;
							s2 = tmp2.usage;
							break;
						case AREA_TYPE:
							s1 = tmp.areaType;
							s2 = tmp2.areaType;
							break;
						case ROAD_WIDTH:
							// Same rule as the floors: a non-numeric road width is treated as 9999.
							f1 = floorValue(tmp.roadWidth);
							f2 = floorValue(tmp2.roadWidth);
							break;
						case STREET_RELATION:
							s1 = tmp.streetRelation;
							s2 = tmp2.streetRelation;
							break;
					}
					
					switch(sortType){
						case TOTAL_FLOORS:
						case TRANSFERED_FLOOR:
						case LAND_AREA:
						case HOUSE_AREA:
						case TOTAL_PRICE:
						case UNIT_PRICE:
						case ROAD_WIDTH:
						if(sortOrderFlag){
							if(f2 >= f1){
								mSortedArray.set(j, tmp);
								tmp = tmp2;
							}
						}else{
							if(f2 < f1){
								mSortedArray.set(j, tmp);
								tmp = tmp2;
							}
						}
						break;
						
						case ARCHITECTURE:
						case COMPLETE:
						case AREA_TYPE:
						case STREET_RELATION:
						case USAGE:
							if(sortOrderFlag){
								// Strings compare with String.compareTo, that is by UTF-16 code
								// units, not by any locale rule.
								if(s2.compareTo(s1) >= 0){
									mSortedArray.set(j, tmp);
									tmp = tmp2;
								}
							}else{
								if(s2.compareTo(s1) < 0){
									mSortedArray.set(j, tmp);
									tmp = tmp2;
								}
							}
						break;
					}
				}
				
				mSortedArray.set(i, tmp);
			}
			notifyDataSetChanged();
		}
		
		//non-numeric floors are treated as 9999
		private float floorValue(String text)
		{
			try{
				return Float.parseFloat(text);
			}catch(NumberFormatException e){
				return 9999;
			}
		}
		
		public void resetOrder()
		{
			// Relies on both lists having the same length; any sorted order is discarded.
			for(int i = 0 ; i < mSortedArray.size() ; i++)
				mSortedArray.set(i, mEstateArray.get(i));
			notifyDataSetChanged();
		}
	}
	
	//////////////////////////////////////////////////////////
	//image loading task
	private class LoadImageAsyncTask extends AsyncTask<String, Integer, Drawable> {
		private View mView;
		private ImageView mImageView;
		private TextView mTextView;
		private ProgressBar mProgressBar;
		
		public LoadImageAsyncTask(View view){
			// Image and message start hidden, so only the progress bar shows until onPostExecute.
			mView = view;
			mImageView = (ImageView) view.findViewById(R.id.statistic_image_chart);
			mImageView.setVisibility(View.INVISIBLE);
			mTextView = (TextView) view.findViewById(R.id.statistic_text_noimage);
			mTextView.setVisibility(View.INVISIBLE);
			mProgressBar = (ProgressBar) view.findViewById(R.id.statistic_progressbar);
		}
		
	@Override
		protected Drawable doInBackground(String... params) {
			
			Drawable drawable = null;
			
			try {
				URL url = new URL(params[0]);
				URLConnection conn = url.openConnection();
				conn.connect();
				
				InputStream stream = conn.getInputStream();
				try {
					drawable = Drawable.createFromStream(stream, "src");
				} finally {
					// The stream is closed even if decoding throws.
					stream.close();
				}
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return drawable;
		}
		
	@Override
		protected void onPostExecute(Drawable result) {
			// Runs on the UI thread: the progress bar is hidden, then the decoded image is shown,
			// or the no-image text when the result is null.
			mProgressBar.setVisibility(View.INVISIBLE);
			if(result != null)
			{
				mImageView.setImageDrawable(result);
				mImageView.setVisibility(View.VISIBLE);
			}
			else
				mTextView.setVisibility(View.VISIBLE);
		}
	}
}
