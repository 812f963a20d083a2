/*
 * Checks ShowResult against the trades StandInServer serves from trades.tsv. Most tests build
 * their Intent with SearchTest.submitted, which saves a query and presses SimpleSearch's submit.
 * open then waits until the activity's isCompleteLoading flag is set before the list is read.
 * Helpers read the list through its adapter, passing no view to reuse, and drive the options menu
 * directly. Chart checks read the last path StandInServer recorded in REQUESTS, and two tests
 * bypass the server by pointing ShowResult at a closed port or running MyHtmlParserThread by hand.
 */
package com.evlaBex.android.EstateInfo;

import static com.evlaBex.android.EstateInfo.SearchTest.THIS_YEAR;
import static com.evlaBex.android.EstateInfo.SearchTest.submitted;
import static com.evlaBex.android.EstateInfo.SearchTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.xml.sax.helpers.DefaultHandler;

import standin.StandInServer;

/** Jobs 7 to 11 of JOBS.md: the results, their order, details, display and chart. */
@RunWith(RobolectricTestRunner.class)
public class ResultTest {
	/**
	 * Port 1 on the loopback address, where openOnClosedPort and the parser test expect no server
	 * to answer, so no trade is read.
	 */
	private static final String CLOSED_PORT = "http://127.0.0.1:1/";

	/**
	 * Runs before each test: start creates the server only on its first call but writes the proxy
	 * properties every time, undoing the proxy port the chart test changes.
	 */
	@Before
	public void startStandIns() throws Exception {
		StandInServer.start();
	}

	/**
	 * Setup takes the activity through create, start and resume; the wait then idles the main
	 * looper until loading is complete, so callers see the full list.
	 */
	static ShowResult open(Intent intent) throws Exception {
		ShowResult result = Robolectric.buildActivity(ShowResult.class, intent).setup().get();
		waitFor(() -> result.isCompleteLoading);
		return result;
	}

	/** ShowResult with the extras SimpleSearch sends, its URL on a closed port: nothing is parsed. */
	static ShowResult openOnClosedPort() {
		Intent intent = new Intent().putExtra("city", "台北市").putExtra("village", "大同區")
				.putExtra("urlString", CLOSED_PORT);
		// Unlike open, nothing waits here, so callers either need no data or feed it themselves
		// and then wait.
		return Robolectric.buildActivity(ShowResult.class, intent).setup().get();
	}

	/**
	 * City and year stay fixed; village, season and query kind choose the rows StandInServer
	 * returns, which it matches on city, village, year, season and para1.
	 */
	static ShowResult results(String village, int season, int type) throws Exception {
		return open(submitted("台北市", village, 2010, season, type));
	}

	static ListView list(ShowResult result) {
		return (ListView) result.findViewById(R.id.showresult_list_estateinfo);
	}

	static View row(ShowResult result, int position) {
		return list(result).getAdapter().getView(position, null, list(result));
	}

	/** The texts of one column of the list, top to bottom. */
	static String column(ShowResult result, int id) {
		String[] texts = new String[list(result).getAdapter().getCount()];
		for (int i = 0; i < texts.length; i++)
			texts[i] = ((TextView) row(result, i).findViewById(id)).getText().toString();
		return String.join(",", texts);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static void selectMenu(ShowResult result, String title) {
		// The menu is filled the way the activity fills its own, then the item whose title matches
		// exactly is dispatched; an unknown title fails the test, so renaming a menu title means
		// changing the callers here.
		RoboMenu menu = new RoboMenu(result);
		result.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getTitle().toString().equals(title)) {
				result.onOptionsItemSelected(menu.getItem(i));
				return;
			}
		fail("no menu item " + title);
	}

	/** Opens the unit-price chart and returns its dialog once the image task has ended. */
	static AlertDialog chart(ShowResult result) throws Exception {
		selectMenu(result, "每坪單價統計圖");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		waitFor(() -> dialog.findViewById(R.id.statistic_progressbar).getVisibility() == View.INVISIBLE);
		return dialog;
	}

	static String lastChartRequest() {
		// REQUESTS grows in arrival order and nothing here clears it, so this is the chart URL
		// only if no other request reached the server after it; it throws when nothing was
		// recorded.
		return StandInServer.REQUESTS.get(StandInServer.REQUESTS.size() - 1);
	}

	@Test
	public void resultsListTheMatchingTrades() throws Exception {
		ShowResult result = results("大同區", 3, 1);
		// Four trades come back in the order StandInServer lists them, before any sorting.
		assertEquals("重慶北路二段,承德路三段,延平北路二段,民生西路", column(result, R.id.resultcell_text_streetarea));
		// Unit price is total price over house area: the second row's 1500 over 40.00 gives 37.50.
		assertEquals("44.01,37.50,50.46,56.25", column(result, R.id.resultcell_text_unitprice));
		assertEquals(View.INVISIBLE, result.findViewById(R.id.showresult_layout_information).getVisibility());
		View second = row(result, 1);
		assertEquals("8.20 40.00 1500 30 臨街 商 華廈(10層含以下有電梯) 住家用 10 7 087/11", String.join(" ",
				text(second, R.id.resultcell_text_landarea), text(second, R.id.resultcell_text_housearea),
				text(second, R.id.resultcell_text_totalprice), text(second, R.id.resultcell_text_roadwidth),
				text(second, R.id.resultcell_text_streetrelation), text(second, R.id.resultcell_text_areatype),
				text(second, R.id.resultcell_text_architecture), text(second, R.id.resultcell_text_usage),
				text(second, R.id.resultcell_text_totalfloors), text(second, R.id.resultcell_text_transferedfloor),
				text(second, R.id.resultcell_text_complete)));
		// Only the first two rows are checked: row 0 has a dark grey ColorDrawable, row 1 no
		// background.
		assertEquals(Color.DKGRAY, ((ColorDrawable) row(result, 0).getBackground()).getColor());
		assertNull(second.getBackground());

		// Another village brings another set of three trades, so the village reaches the query.
		assertEquals("林森北路,民權東路二段,敬業三路", column(results("中山區", 3, 1), R.id.resultcell_text_streetarea));

		// A blank area or price reads 0 and leaves the other columns as they are.
		ShowResult blanks = results("大安區", 3, 1);
		assertEquals("12.00,0.00", column(blanks, R.id.resultcell_text_landarea));
		assertEquals("0.00,55.00", column(blanks, R.id.resultcell_text_housearea));
		assertEquals("900,0", column(blanks, R.id.resultcell_text_totalprice));

		ShowResult none = results("中正區", 3, 1);
		// With no trades the list is empty, the progress layout is hidden and the information
		// layout shows the no-data text.
		assertEquals(0, list(none).getAdapter().getCount());
		assertEquals(View.VISIBLE, none.findViewById(R.id.showresult_layout_information).getVisibility());
		assertEquals(View.INVISIBLE, none.findViewById(R.id.showresult_layout_progresslayout).getVisibility());
		assertEquals("查無交易資料", text(none.getWindow().getDecorView(), R.id.showresult_text_nodata));
	}

	/** Clicks a column title twice, checking a column after each click. */
	static void sortsTwice(ShowResult result, int title, int column, String first, String second) {
		// Each click on the same title flips the order; in every case below the second click
		// reverses the first.
		result.findViewById(title).performClick();
		assertEquals(first, column(result, column));
		result.findViewById(title).performClick();
		assertEquals(second, column(result, column));
	}

	@Test
	public void columnTitlesSortAndRestoreOrder() throws Exception {
		ShowResult result = results("大同區", 3, 1);
		sortsTwice(result, R.id.showresult_text_totalpricetitle, R.id.resultcell_text_totalprice,
				"3800,1980,1500,1250", "1250,1500,1980,3800");
		// 全 is no number and sorts as floor 9999.
		sortsTwice(result, R.id.showresult_text_transferedfloor, R.id.resultcell_text_transferedfloor,
				"全,12,7,3", "3,7,12,全");
		// The architecture title is checked through the street column, whose order follows the
		// sorted rows.
		sortsTwice(result, R.id.showresult_text_architecture, R.id.resultcell_text_streetarea,
				"延平北路二段,承德路三段,重慶北路二段,民生西路", "民生西路,重慶北路二段,承德路三段,延平北路二段");

		// One click on the street title, after the sorts above, brings back the order the trades
		// arrived in.
		result.findViewById(R.id.showresult_text_streetareatitle).performClick();
		assertEquals("重慶北路二段,承德路三段,延平北路二段,民生西路", column(result, R.id.resultcell_text_streetarea));

		// A blank total floors or road width sorts as 9999.
		ShowResult blanks = results("大安區", 3, 1);
		// As with the first clicks above, the highest value comes first, so the trade with the
		// blank leads: 信義路四段 for total floors, then 和平東路二段 for road width.
		blanks.findViewById(R.id.showresult_text_totalfloors).performClick();
		assertEquals("信義路四段,和平東路二段", column(blanks, R.id.resultcell_text_streetarea));
		blanks.findViewById(R.id.showresult_text_roadwidth).performClick();
		assertEquals("和平東路二段,信義路四段", column(blanks, R.id.resultcell_text_streetarea));
	}

	@Test
	public void rowOpensDetailsAndMap() throws Exception {
		ShowResult result = results("大同區", 3, 1);
		list(result).performItemClick(row(result, 3), 3, 3);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		int[] ids = { R.id.resultdialog_text_streetname, R.id.resultdialog_text_roadwidth,
				R.id.resultdialog_text_streetrelation, R.id.resultdialog_text_usage, R.id.resultdialog_text_architecture,
				R.id.resultdialog_text_complete, R.id.resultdialog_text_transferedfloor, R.id.resultdialog_text_totalfloors,
				R.id.resultdialog_text_landtype, R.id.resultdialog_text_landarea, R.id.resultdialog_text_housearea,
				R.id.resultdialog_text_unitprice, R.id.resultdialog_text_totalprice };
		String[] texts = new String[ids.length];
		for (int i = 0; i < ids.length; i++)
			texts[i] = text(dialog.getWindow().getDecorView(), ids[i]);
		// Completion shows as year and month with the age in years after it, computed from
		// THIS_YEAR so the expectation holds in any year.
		assertEquals(Arrays.asList("民生西路", "12", "非臨街", "住家用", "住宅大樓(11層含以上有電梯)",
				"2009年05月(" + (THIS_YEAR - 2009) + "年)", "12", "14", "住", "6.10", "35.20", "56.25", "1980"),
				Arrays.asList(texts));
		assertEquals("查看地圖", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the work the button click queued run before the started
		// activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent map = shadowOf(result).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// The map Intent asks for a geo URI whose query joins city, village and street name.
		assertEquals("geo:0,0?q=台北市大同區民生西路", map.getData().toString());

		list(result).performItemClick(row(result, 0), 0, 0);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("返回", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// The map Intent was already taken off the queue by the first check, so null here shows
		// the back button starts nothing.
		assertNull(shadowOf(result).getNextStartedActivity());

		// A completion of three digits is a year alone.
		ShowResult land = results("大同區", 3, 2);
		assertEquals("095", column(land, R.id.resultcell_text_complete));
		list(land).performItemClick(row(land, 0), 0, 0);
		// 095 shows as 2006 with an empty month, and the age counts from 2006.
		assertEquals("2006年月(" + (THIS_YEAR - 2006) + "年)",
				text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.resultdialog_text_complete));

		// An empty completion shows as it is.
		ShowResult blanks = results("大安區", 3, 1);
		assertEquals(",089/06", column(blanks, R.id.resultcell_text_complete));
		list(blanks).performItemClick(row(blanks, 0), 0, 0);
		assertEquals("", text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.resultdialog_text_complete));
	}

	@Test
	public void menuFlipsColumnGroupsAndSavesTheChoice() throws Exception {
		ShowResult result = results("大同區", 3, 1);
		selectMenu(result, "顯示街道關係");
		// 顯示街道關係 turns the header flipper and every row's flipper to child 1; 顯示用途資訊 then turns
		// the header to child 2.
		assertEquals(1, ((ViewFlipper) result.findViewById(R.id.showresult_viewflipper)).getDisplayedChild());
		for (int i = 0; i < 4; i++)
			assertEquals(1, ((ViewFlipper) row(result, i).findViewById(R.id.resultcell_viewflipper)).getDisplayedChild());
		selectMenu(result, "顯示用途資訊");
		assertEquals(2, ((ViewFlipper) result.findViewById(R.id.showresult_viewflipper)).getDisplayedChild());

		// A new ShowResult opens on child 2, the last choice, with no data needed since only the
		// header flipper is read; 顯示價格資訊 then goes back to child 0.
		ShowResult next = openOnClosedPort();
		assertEquals(2, ((ViewFlipper) next.findViewById(R.id.showresult_viewflipper)).getDisplayedChild());
		selectMenu(next, "顯示價格資訊");
		assertEquals(0, ((ViewFlipper) next.findViewById(R.id.showresult_viewflipper)).getDisplayedChild());
	}

	@Test
	public void chartShowsUnitPriceImageOrNoImageText() throws Exception {
		ShowResult result = results("大同區", 3, 1);
		AlertDialog dialog = chart(result);
		// The chd series counts the four unit prices per bucket: 37.50 in bucket 3, 44.01 in 4,
		// 50.46 and 56.25 in 5; the assertion message prints the whole request.
		assertTrue(lastChartRequest(), lastChartRequest().startsWith("/chart?chs=320x200&")
				&& lastChartRequest().contains("&chd=t:0,0,0,1,1,2,0,0,0,0,0&"));
		ImageView image = (ImageView) dialog.findViewById(R.id.statistic_image_chart);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertNotNull(image.getDrawable());
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.statistic_text_noimage).getVisibility());

		// Port 1 sends the chart fetch nowhere; the finally restores the server's port through
		// start even if the wait times out.
		System.setProperty("http.proxyPort", "1");
		try {
			dialog = chart(result);
		} finally {
			StandInServer.start();
		}
		// With no image the image view is hidden and the no-image text shows instead.
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.statistic_image_chart).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.statistic_text_noimage).getVisibility());
	}

	@Test
	public void unitPricesFallIntoElevenBuckets() throws Exception {
		ShowResult result = openOnClosedPort();
		// 37.5 in bucket 3; ten over 100 and a house area of 0 in bucket 10, which also sets the scale.
		float[][] trades = { { 1500, 40 }, { 2600, 0 } };
		// Twelve trades go through MyHtmlParserThread's static senders in place of a parse, then
		// END_PARSING ends loading.
		for (int i = 0; i < 12; i++) {
			Bundle trade = new Bundle();
			trade.putString("complete", "09805");
			trade.putFloat("totalprice", i < 2 ? trades[i][0] : 1200);
			trade.putFloat("housearea", i < 2 ? trades[i][1] : 10);
			MyHtmlParserThread.sendFoundData(trade);
		}
		MyHtmlParserThread.sendParserState(MyHtmlParserThread.END_PARSING);
		waitFor(() -> result.isCompleteLoading);
		chart(result);
		// The ten trades after the first two are 1200 over 10, a unit price of 120; with the
		// zero-area trade that makes eleven in bucket 10, and 1500 over 40 lands in bucket 3.
		assertTrue(lastChartRequest(), lastChartRequest().contains("&chd=t:0,0,0,1,0,0,0,0,0,0,11&")
				&& lastChartRequest().contains("&chds=0,20&"));
	}

	@Test
	public void parserThreadReportsErrorForBadUrls() {
		List<Integer> states = new ArrayList<Integer>();
		// Messages are delivered on the main looper, so states fills only once it is idled below.
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				states.add(msg.getData().getInt("state"));
			}
		};
		// One string that is no URL and one URL on the closed port; each ends with an ERROR state
		// message.
		for (String url : new String[] { "no url", CLOSED_PORT }) {
			MyHtmlParserThread thread = new MyHtmlParserThread(handler, new DefaultHandler());
			thread.setUrlString(url);
			// run is called directly, so each parse runs on the test thread and finishes before
			// the next starts.
			thread.run();
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(MyHtmlParserThread.ERROR, MyHtmlParserThread.ERROR), states);
	}
}
