/*
 * Starts StandInServer, finds the activity the manifest marks as launcher for this package, runs
 * it through Robolectric's full setup and prints its title, each row of its item list and the
 * label of its submit button.
 */
package com.evlaBex.android.EstateInfo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The start: launches the manifest's launcher activity under Robolectric and prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		// Started first, so any request the activity sends during setup goes to StandInServer
		// through the http proxy properties that start writes.
		StandInServer.start();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(main, 0);
		// The class comes from whatever name the package manager resolved; asSubclass throws if
		// that class is no Activity.
		Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
		System.out.println("== " + activity.getTitle() + " ==");
		ListView list = (ListView) activity.findViewById(R.id.items_list_itmelist);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView row = (TextView) list.getAdapter().getView(i, null, list);
			// Rows the adapter reports as disabled, the section headers in SearchTest's checks,
			// get a leading #.
			System.out.println((list.getAdapter().isEnabled(i) ? "  " : "# ") + row.getText());
		}
		System.out.println("[" + ((Button) activity.findViewById(R.id.items_button_submit)).getText() + "]");
	}
}
