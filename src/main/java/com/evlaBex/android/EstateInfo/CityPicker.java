/*
 * Shows the county and district list from CityExpandableAdapter. When a district is tapped, it
 * hands the chosen pair back to the activity that started it and closes. The group name is
 * returned under "city" and the child name under "village", packed as Intent extras with
 * RESULT_OK.
 */
package com.evlaBex.android.EstateInfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

public class CityPicker extends Activity {

	private CityExpandableAdapter mCityAdapter;
	private ExpandableListView mCityListView;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.citydistinct);
		// The citydistinct layout must contain an ExpandableListView with this ID, or the cast or
		// the setAdapter call fails.
		mCityListView = (ExpandableListView) findViewById(R.id.city_extandlist);
		mCityAdapter = new CityExpandableAdapter(this);
		mCityListView.setAdapter(mCityAdapter);
		mCityListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				// getGroup and getChild return Object, so the casts rely on both adapter arrays
				// holding only Strings.
				String county = (String) mCityAdapter.getGroup(groupPosition);
				String district = (String) mCityAdapter.getChild(groupPosition, childPosition);

				Bundle bundle = new Bundle();
				// A caller reading the result must use exactly these keys, "city" and "village".
				bundle.putString("city", county);
				bundle.putString("village", district);
				Intent result= new Intent();
				result.putExtras(bundle);
				// The result has to be set before finish() so that it is delivered to the caller's
				// onActivityResult.
				setResult(Activity.RESULT_OK, result);
				finish();
				return false;
			}
			
		});
		
	}
}
