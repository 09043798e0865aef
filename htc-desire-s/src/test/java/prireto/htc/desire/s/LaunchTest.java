package prireto.htc.desire.s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LaunchTest extends AppCase {
	@Test
	public void launchListsLatestDripsNewestFirst() {
		Drip drip = launch();
		assertEquals(4, drip.getTabHost().getTabWidget().getTabCount());
		assertTrue(tab(drip) instanceof Lead);
		ListView list = list(drip);
		assertEquals(20, list.getAdapter().getCount());
		Cursor first = (Cursor) list.getAdapter().getItem(0);
		assertEquals("Drip 25", first.getString(first.getColumnIndex("item")));
		Cursor last = (Cursor) list.getAdapter().getItem(19);
		assertEquals("Drip 6", last.getString(last.getColumnIndex("item")));
		assertEquals("HTC Desire S", ((TextView) drip.findViewById(R.id.footerProductName)).getText().toString());
	}

	@Test
	public void launchWithoutServerToastsAndFinishes() {
		feed.stop();
		startSplash();
		assertEquals("Can't connect to our servers. Please make sure you have Internet connection and try again.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void launchWithBrokenConfigToastsAndFinishes() {
		feed.rawConfig = feed.config().replace("</SETTINGS>", "");
		startSplash();
		assertEquals("Can't connect to our servers. Please make sure you have Internet connection and try again.", ShadowToast.getTextOfLatestToast());
	}
}
