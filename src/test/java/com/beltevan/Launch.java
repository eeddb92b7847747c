/*
 * Starts the store server on the sample catalogue, starts whatever activity the manifest names as
 * launcher, and follows the intent it starts into MainActivity. Once the home page has rows, it
 * prints the action bar heading, the banner count, and each row's heading or each item's title and
 * price line. The server is stopped in the finally block even when a wait or cast fails.
 */
package com.beltevan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltevan.server.StoreServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README "Start"): the server on the sample catalogue, the manifest's launcher activity
 * under Robolectric, and what the loaded home page shows. Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		StoreServer server = StoreServer.start("stubs/server/catalogue.json");
		try {
			TestSupport.grantPermissions();
			// Taking the launch intent from the package manager means the activity the manifest
			// declares is the one tested.
			Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage("com.beltevan");
			Activity start = Robolectric.buildActivity(Class.forName(launcher.getComponent()
					.getClassName()).asSubclass(Activity.class), launcher).setup().get();
			// Robolectric records the started intent but does not start that activity, so
			// MainActivity is built from it here.
			final Activity main = Robolectric.buildActivity(MainActivity.class,
					shadowOf(start).getNextStartedActivity()).setup().get();
			final ViewGroup rows = (ViewGroup) main.findViewById(R.id.mainPageLayout);
			// The rows are filled after the page request returns, so this waits until at least one
			// row view exists.
			TestSupport.waitUntil("the home page", new TestSupport.Condition() {
				public boolean holds() {
					return rows.getChildCount() > 0;
				}
			});
			System.out.println(((TextView) main.findViewById(R.id.actionBarHeading)).getText());
			System.out.println("Banners: "
					+ ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
			for (int r = 0; r < rows.getChildCount(); r++) {
				View row = rows.getChildAt(r);
				// A RelativeLayout row is a heading and a HorizontalScrollView row holds the
				// items; any other child, such as a divider, is skipped.
				if (row instanceof RelativeLayout) {
					System.out.println(((TextView) ((ViewGroup) row).getChildAt(0)).getText());
				} else if (row instanceof HorizontalScrollView) {
					ViewGroup items = (ViewGroup) ((ViewGroup) row).getChildAt(0);
					for (int i = 0; i < items.getChildCount(); i++) {
						ViewGroup item = (ViewGroup) items.getChildAt(i);
						// An item with more than three children has its title at child 1 and its
						// price line at child 3; smaller items print as a mini-banner.
						System.out.println(item.getChildCount() > 3 ? "  " + ((TextView) item.getChildAt(1)).getText()
								+ ", " + ((TextView) item.getChildAt(3)).getText() : "  (mini-banner)");
					}
				}
			}
		} finally {
			server.stop();
		}
	}
}
