/*
 * Checks Drip's four tabs and the screens behind them. Each tab must show its activity and mark
 * itself with a pressed background, while its neighbours show side shadows. Popular ranks drips by
 * views over three periods, and Deals lists title and description with readable text and opens
 * each link. The sync tab enables sharing after sign-in and posts to the wall.
 */
package prireto.htc.desire.s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class TabsTest extends AppCase {
	private static int background(Drip drip, int tab) {
		// Reads the resource id a tab's background was created from, which tells pressed and
		// shadowed states apart.
		return shadowOf(drip.getTabHost().getTabWidget().getChildTabViewAt(tab).getBackground()).getCreatedFromResId();
	}

	/* The contrast of two colours; text reads well from 4.5 on. */
	private static double contrast(int text, int background) {
		// Each relative luminance gets 0.05 added, and the larger is divided by the smaller. Black
		// on white gives 1.05 / 0.05 = 21, the maximum; equal colours give 1.
		double a = Color.luminance(text) + 0.05, b = Color.luminance(background) + 0.05;
		return Math.max(a, b) / Math.min(a, b);
	}

	private static String firstTitle(ListView list) {
		Cursor row = (Cursor) list.getAdapter().getItem(0);
		return row.getString(row.getColumnIndex("item"));
	}

	@Test
	public void eachTabShowsItsScreenAndMarksItself() {
		Drip drip = launch();
		// Tab 0 is pressed, so tab 1, to its right, shows a left-side shadow.
		assertEquals(R.drawable.general_tab_pressed, background(drip, 0));
		assertEquals(R.drawable.general_tab2_reg_shadow_left, background(drip, 1));
		assertTrue(tapTab(drip, Drip.DEALS) instanceof Deals);
		assertEquals(R.drawable.general_tab_pressed, background(drip, 2));
		// Shadows face the pressed tab: with tab 2 pressed, tab 1 shows a right shadow and tab 3 a
		// left one.
		assertEquals(R.drawable.general_tab2_reg_shadow_right, background(drip, 1));
		assertEquals(R.drawable.general_tab4_reg_shadow_left, background(drip, 3));
		assertTrue(tapTab(drip, Drip.SYNC) instanceof Face);
		assertEquals(R.drawable.general_tab_pressed, background(drip, 3));
		assertEquals(R.drawable.general_tab3_reg_shadow_right, background(drip, 2));
		// Clicking the Popular tab view directly shows a progress dialog while its list loads.
		drip.getTabHost().getTabWidget().getChildTabViewAt(Drip.POPULAR).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(tapTab(drip, Drip.POPULAR) instanceof Categories);
		assertEquals(R.drawable.general_tab_pressed, background(drip, 1));
		waitUntil(() -> !Drip.dialog.isShowing());
		assertTrue(tapTab(drip, Drip.HOME) instanceof Lead);
		assertEquals(R.drawable.general_tab_pressed, background(drip, 0));
		// The period bar is hidden once the home tab is back.
		assertEquals(View.GONE, Drip.pop_bar.getVisibility());
		tapTab(drip, Drip.POPULAR); // shown again, its list is there
		// Returning to Popular finds its list already loaded, so no dialog shows.
		assertFalse(Drip.dialog.isShowing());
	}

	@Test
	public void popularListsByViewsAndSwitchesPeriods() throws Exception {
		// One day in milliseconds: 86,400,000.
		long day = 24 * 3600000L;
		// Drip 1 gets five views 20 days back, Drip 2 four views 60 days back, and Drip 10 three
		// views now. Weekly then ranks Drip 10 first, monthly ranks Drip 1 first (five views
		// against three), and the all-time list has Drip 2 at row 1.
		for (int i = 0; i < 5; i++)
			feed.posts.get(0).views.add(now - 20 * day); // Drip 1: this month
		for (int i = 0; i < 4; i++)
			feed.posts.get(1).views.add(now - 60 * day); // Drip 2: long ago
		for (int i = 0; i < 3; i++)
			new serverCom().postAns("http://news-sync.example/addview.php", "post", "110"); // Drip 10: now
		Drip drip = launch();
		ListView list = ((Categories) tapTab(drip, Drip.POPULAR)).getListView();
		// Each period lists 10 rows.
		waitUntil(() -> list.getCount() == 10 && "Drip 10".equals(firstTitle(list)));
		assertEquals(View.VISIBLE, Drip.pop_bar.getVisibility());
		TextView weekly = (TextView) drip.findViewById(R.id.weekly);
		TextView monthly = (TextView) drip.findViewById(R.id.monthly);
		TextView highlights = (TextView) drip.findViewById(R.id.highlights);
		assertTrue(weekly.isSelected());
		monthly.performClick();
		waitUntil(() -> list.getCount() == 10 && "Drip 1".equals(firstTitle(list)));
		assertTrue(monthly.isSelected());
		assertFalse(weekly.isSelected());
		highlights.performClick();
		waitUntil(() -> list.getCount() == 10 && "Drip 2".equals(((Cursor) list.getAdapter().getItem(1)).getString(1)));
		assertTrue(highlights.isSelected());
		list.performItemClick(null, 1, 0);
		Intent open = nextStarted();
		// A Popular row opens Home with the popular URI and the tapped position, not a post id.
		assertEquals(DripsProvider.POPULAR_URI, open.getData());
		assertEquals(1, open.getIntExtra("position", -1));
	}

	@Test
	public void dealsListAndOpen() {
		// Each deal is a title, a link and a description.
		feed.deals.add(new String[] {"Half-price case", "http://shop.example/case", "A case for less"});
		feed.deals.add(new String[] {"Free charger", "http://shop.example/charger", "With any order"});
		Deals deals = (Deals) tapTab(launch(), Drip.DEALS);
		waitUntil(() -> deals.getListView().getCount() == 2);
		@SuppressWarnings("unchecked")
		Map<String, String> second = (Map<String, String>) deals.getListView().getAdapter().getItem(1);
		assertEquals("Free charger", second.get("title"));
		assertEquals("With any order", second.get("description"));
		View row = deals.getListView().getAdapter().getView(1, null, deals.getListView());
		for (int text : new int[] {android.R.id.text1, android.R.id.text2})
			assertTrue(contrast(((TextView) row.findViewById(text)).getCurrentTextColor(), deals.getResources().getColor(R.color.page)) >= 4.5);
		deals.getListView().performItemClick(null, 0, 0);
		Intent open = nextStarted();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.parse("http://shop.example/case"), open.getData());
	}

	@Test
	public void getInSyncSignsInAndSharesToTheWall() {
		Face face = (Face) tapTab(launch(), Drip.SYNC);
		View share = face.findViewById(R.id.face_share);
		// Share stays disabled until sign-in.
		assertFalse(share.isEnabled());
		face.findViewById(R.id.login).performClick();
		assertTrue(share.isEnabled());
		share.performClick();
		// After the post, the status line shows the message that was sent to the wall.
		assertEquals("Posted to your wall: I read HTC Desire S news\nAll the HTC Desire S news in one app",
				((TextView) face.findViewById(R.id.face_status)).getText().toString());
	}
}
