/*
 * Checks the launcher EstateInfo and the query screen SimpleSearch: the criteria list,
 * SimpleSearch's defaults and map centre, the year, season and kind dialogs, the round trip
 * through CityPicker and the Intent a submit sends. openSimpleSearch reaches SimpleSearch as a
 * user does, through the launcher's button and the Intent it records. THIS_YEAR, waitFor and
 * submitted are shared with ResultTest, so result tests start from a real query Intent.
 */
package com.evlaBex.android.EstateInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 6 of JOBS.md: the launcher, the query screen and the submitted query. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/**
	 * Read once when the class loads; the year dialog and completion ages are checked against it.
	 */
	static final int THIS_YEAR = Calendar.getInstance().get(Calendar.YEAR);

	/** Idles the main looper until the condition holds, for the AsyncTasks and the parser thread. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 1000 rounds of idling the main looper, which delivers results posted back from
		// background threads, and a 10 ms sleep that lets those threads run, at least ten seconds
		// of sleep in all before the final assertion fails.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** SimpleSearch as EstateInfo's button starts it. */
	static SimpleSearch openSimpleSearch() {
		EstateInfo launcher = Robolectric.buildActivity(EstateInfo.class).setup().get();
		launcher.findViewById(R.id.items_button_submit).performClick();
		// The Intent the button recorded is handed on as is, so SimpleSearch sees whatever extras
		// the launcher sets.
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		return Robolectric.buildActivity(SimpleSearch.class, intent).setup().get();
	}

	/** The Intent SimpleSearch's submit sends, for a query saved as an earlier submit saves it. */
	static Intent submitted(String city, String village, int year, int season, int type) {
		// Writes the same file and keys a submit saves, as submitSendsBig5QueryAndSavesIt shows by
		// reopening; commit writes synchronously, so the SimpleSearch opened next reads these
		// values.
		RuntimeEnvironment.getApplication().getSharedPreferences("simplesearch_preference", Context.MODE_PRIVATE)
				.edit().putString("city", city).putString("village", village).putInt("year", year)
				.putInt("season", season).putInt("para1", type).commit();
		SimpleSearch search = openSimpleSearch();
		search.findViewById(R.id.simple_button_submit).performClick();
		return shadowOf(search).getNextStartedActivity();
	}

	/** A row of SimpleSearch's list as it reads: its title, a space, its value. */
	static String row(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.simple_list_items);
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.itemcell_text_title)).getText() + " "
				+ ((TextView) row.findViewById(R.id.itemcell_text_value)).getText();
	}

	static void clickRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static String[] dialogItems() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Items come from the latest dialog's list, so call this only after the dialog in question
		// has been shown.
		String[] items = new String[dialog.getListView().getAdapter().getCount()];
		for (int i = 0; i < items.length; i++)
			items[i] = dialog.getListView().getAdapter().getItem(i).toString();
		return items;
	}

	static GeoPoint mapCenter(Activity activity) {
		// The centre is null until the activity first moves the map.
		return ((MapView) activity.findViewById(R.id.simple_mapview)).getController().getCenter();
	}

	@Test
	public void launcherShowsCriteriaAndOpensSimpleSearch() {
		EstateInfo launcher = Robolectric.buildActivity(EstateInfo.class).setup().get();
		ListView list = (ListView) launcher.findViewById(R.id.items_list_itmelist);
		String[] labels = { "必要項目", "縣市", "交易類別", "交易季別", "其他項目", "街道名稱", "用途類別", "使用分區", "交易總價" };
		assertEquals(labels.length, list.getAdapter().getCount());
		for (int i = 0; i < labels.length; i++) {
			TextView row = (TextView) list.getAdapter().getView(i, null, list);
			assertEquals(labels[i], row.getText().toString());
			// Positions 0 and 4 are the two section headers: disabled and painted with the dark
			// colour below, while every other row is enabled without it.
			boolean header = i == 0 || i == 4;
			assertEquals(!header, list.getAdapter().isEnabled(i));
			assertEquals(header, row.getBackground() instanceof ColorDrawable
					&& ((ColorDrawable) row.getBackground()).getColor() == Color.argb(255, 32, 24, 24));
		}
		launcher.findViewById(R.id.items_button_submit).performClick();
		assertEquals(SimpleSearch.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void queryScreenShowsDefaultsAndGeocodesThePlace() throws Exception {
		SimpleSearch search = openSimpleSearch();
		assertEquals("台北市 / 大同區", ((TextView) search.findViewById(R.id.simple_text_cityname)).getText().toString());
		// Calendar months run 0 to 11, so dividing by 3 and adding 1 gives the quarter: month 7
		// gives 7 / 3 + 1 = 3.
		int season = Calendar.getInstance().get(Calendar.MONTH) / 3 + 1;
		assertEquals(2, ((ListView) search.findViewById(R.id.simple_list_items)).getAdapter().getCount());
		assertEquals("年份季別 " + THIS_YEAR + "年第" + season + "季", row(search, 0));
		assertEquals("查詢種類 房地交易價格", row(search, 1));
		assertEquals("請輸入查詢條件", ShadowToast.getTextOfLatestToast());
		// A first open sets zoom 6; after a saved submit the reopened screen reads 0, as the last
		// test shows.
		assertEquals(6, ((MapView) search.findViewById(R.id.simple_mapview)).getController().getZoom());
		waitFor(() -> mapCenter(search) != null);
		// Coordinates are in millionths of a degree, as GeoPoint keeps them, and are read only
		// after the wait for the asynchronous lookup to move the map.
		assertEquals(25063400, mapCenter(search).getLatitudeE6());
		assertEquals(121513000, mapCenter(search).getLongitudeE6());
	}

	@Test
	public void yearAndSeasonArePickedFromDialogs() {
		SimpleSearch search = openSimpleSearch();
		ListView list = (ListView) search.findViewById(R.id.simple_list_items);
		clickRow(list, 0);
		String[] years = dialogItems();
		// Years run from THIS_YEAR down to 2000, one item each, so year Y sits at index THIS_YEAR
		// - Y.
		assertEquals(THIS_YEAR - 2000 + 1, years.length);
		assertEquals(String.valueOf(THIS_YEAR), years[0]);
		assertEquals("2000", years[years.length - 1]);
		// Picking a year opens the season dialog next; its index 2 is the third season.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(THIS_YEAR - 2010);
		assertEquals("第一季,第二季,第三季,第四季", String.join(",", dialogItems()));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("年份季別 2010年第3季", row(search, 0));
	}

	@Test
	public void queryKindIsPickedFromDialog() {
		SimpleSearch search = openSimpleSearch();
		clickRow((ListView) search.findViewById(R.id.simple_list_items), 1);
		assertEquals("房地交易價格,土地交易價格", String.join(",", dialogItems()));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("查詢種類 土地交易價格", row(search, 1));
		search.findViewById(R.id.simple_button_submit).performClick();
		// The kind at index 1 goes out as para1=2 in the query URL, its index plus one, as index 0
		// goes out as para1=1.
		assertTrue(shadowOf(search).getNextStartedActivity().getStringExtra("urlString").contains("&para1=2&"));
	}

	@Test
	public void cityPickerReturnsCountyAndDistrict() throws Exception {
		SimpleSearch search = openSimpleSearch();
		search.findViewById(R.id.simple_layout_citylayout).performClick();
		Intent pick = shadowOf(search).getNextStartedActivityForResult().intent;
		CityPicker picker = Robolectric.buildActivity(CityPicker.class, pick).setup().get();
		ExpandableListView cities = (ExpandableListView) picker.findViewById(R.id.city_extandlist);
		// Expanding group 4 first gives its districts flat positions; the id passed is the
		// district's index within its group.
		assertEquals(25, cities.getExpandableListAdapter().getGroupCount());
		cities.expandGroup(4);
		// Flat position 9: the five groups up to 高雄市, then its fifth district.
		cities.performItemClick(null, 9, 4);
		assertTrue(picker.isFinishing());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals("高雄市", result.getStringExtra("city"));
		assertEquals("苓雅區", result.getStringExtra("village"));

		shadowOf(search).receiveResult(pick, Activity.RESULT_OK, result);
		assertEquals("高雄市 / 苓雅區", ((TextView) search.findViewById(R.id.simple_text_cityname)).getText().toString());
		// The wait checks the new latitude, not just a non-null centre, because the map already
		// holds the first place's centre.
		waitFor(() -> mapCenter(search) != null && mapCenter(search).getLatitudeE6() == 22622000);
		assertEquals(120312100, mapCenter(search).getLongitudeE6());
	}

	@Test
	public void cancelledPickChangesNothing() {
		SimpleSearch search = openSimpleSearch();
		search.findViewById(R.id.simple_layout_citylayout).performClick();
		shadowOf(search).receiveResult(shadowOf(search).getNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		assertEquals("台北市 / 大同區", ((TextView) search.findViewById(R.id.simple_text_cityname)).getText().toString());
	}

	@Test
	public void submitSendsBig5QueryAndSavesIt() {
		SimpleSearch search = openSimpleSearch();
		clickRow((ListView) search.findViewById(R.id.simple_list_items), 0);
		// Picks the year at index THIS_YEAR - 2010, then the third season.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(THIS_YEAR - 2010);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		search.findViewById(R.id.simple_button_submit).performClick();
		Intent intent = shadowOf(search).getNextStartedActivity();
		assertEquals(ShowResult.class.getName(), intent.getComponent().getClassName());
		assertEquals("台北市", intent.getStringExtra("city"));
		assertEquals("大同區", intent.getStringExtra("village"));
		// City and village go out percent-encoded in Big5, the year as hyear=99, and the season
		// and kind as picked.
		assertEquals("http://www.land.moi.gov.tw/chhtml/quehl.asp?Icity=%A5%78%A5%5F%A5%AB&Ivillage=%A4%6A%A6%50%B0%CF"
				+ "&hyear=99&season=3&para1=1&sarea=2", intent.getStringExtra("urlString"));

		// A fresh SimpleSearch shows the submitted place, year and season, read back from the
		// preferences the submit saved.
		SimpleSearch again = openSimpleSearch();
		assertEquals("台北市 / 大同區", ((TextView) again.findViewById(R.id.simple_text_cityname)).getText().toString());
		assertEquals("年份季別 2010年第3季", row(again, 0));
		assertEquals(0, ((MapView) again.findViewById(R.id.simple_mapview)).getController().getZoom());
	}
}
