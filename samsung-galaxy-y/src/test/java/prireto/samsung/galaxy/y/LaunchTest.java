/*
 * Checks what a launch loads and what happens when the server is down or the config is broken. The
 * main test gives the newest post a thumbnail and follows it into the list rows. The failure tests
 * expect a toast and no activity started.
 */
package prireto.samsung.galaxy.y;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LaunchTest extends AppCase {
	@Test
	public void launchListsLatestDripsNewestFirst() throws Exception {
		// Index 24 is the newest post, shown as Drip 25. Its thumbnail URL is served with the icon
		// bytes, so the launch downloads it.
		feed.posts.get(24).thumb = "http://feeds.example/img/t125.png";
		feed.files.put("/img/t125.png", Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png")));
		File thumb = new File(splash.THUMBNAIL_PATH + "125");
		// The cached thumbnail is deleted first, so its existence afterward proves this launch
		// saved it.
		thumb.delete();
		Drip drip = launch();
		assertEquals(4, drip.getTabHost().getTabWidget().getTabCount());
		assertTrue(tab(drip) instanceof Lead);
		ListView list = list(drip);
		// The feed holds 25 posts and the first page shows 20 of them, newest first: Drip 25 down
		// to Drip 6.
		assertEquals(20, list.getAdapter().getCount());
		Cursor first = (Cursor) list.getAdapter().getItem(0);
		assertEquals("Drip 25", first.getString(first.getColumnIndex("item")));
		assertTrue(thumb.exists());
		assertEquals(thumb.getPath(), first.getString(first.getColumnIndex("fileName")));
		Cursor last = (Cursor) list.getAdapter().getItem(19);
		assertEquals("Drip 6", last.getString(last.getColumnIndex("item")));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Drip 25", ((TextView) row.findViewById(R.id.row_title)).getText().toString());
		// Row dates are formatted with a zero offset.
		assertTrue(((TextView) row.findViewById(R.id.row_date)).getText().toString().endsWith("+0000"));
		assertFalse(Drip.dialog.isShowing());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog); // same version: no welcome, no news
		assertEquals(View.GONE, drip.findViewById(R.id.BannerPlace).getVisibility()); // no banner, ads off
		list.performItemClick(null, 0, 0);
		// Home, opened from a row, also hides its banner place when there is no banner and ads are
		// off.
		assertEquals(View.GONE, startHome(nextStarted()).findViewById(R.id.BannerPlace).getVisibility());
		assertEquals("Samsung Galaxy Y", ((TextView) drip.findViewById(R.id.footerProductName)).getText().toString());
	}

	@Test
	public void launchWithoutServerToastsAndFinishes() {
		startSplash();
		nextStarted(); // an earlier launch's Drip
		// The first launch ran with the server up. Stopping it now makes only the second launch
		// fail to connect.
		feed.stop();
		startSplash();
		assertEquals("Can't connect to our servers. Please make sure you have Internet connection and try again.", ShadowToast.getTextOfLatestToast());
		// Nothing is started after the failed launch.
		assertNull(nextStarted());
	}

	@Test
	public void launchWithBrokenConfigToastsAndFinishes() {
		// Dropping the closing settings tag makes the config unparsable, and that must end the
		// same way as no connection.
		feed.rawConfig = feed.config().replace("</SETTINGS>", "");
		startSplash();
		assertEquals("Can't connect to our servers. Please make sure you have Internet connection and try again.", ShadowToast.getTextOfLatestToast());
	}
}
