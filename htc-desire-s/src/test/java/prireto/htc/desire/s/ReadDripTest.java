/*
 * Covers reading a drip in Home. Tapping a row opens the pager at that row, and each page renders
 * the drip's title, date, credit and body as HTML with markup escaped. Buttons and swipes move
 * through the list, and the share button, the source link and in-page links each start an intent.
 * Opening a drip also counts a view on the feed.
 */
package prireto.htc.desire.s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

public class ReadDripTest extends AppCase {
	/**
	 * Launches Drip, taps the row and builds the Home that the tap started.
	 */
	private Home openDrip(int row) {
		Drip drip = launch();
		list(drip).performItemClick(null, row, 0);
		return startHome(nextStarted());
	}

	private static ViewPager pager(Home home) {
		return (ViewPager) home.findViewById(R.id.awesomepager);
	}

	/* The page of the pager that shows the drip of that title. */
	private static String page(Home home, String title) {
		// Pages are found by their content, not their index, because a ViewPager's child order
		// need not match page positions.
		for (int i = 0; i < pager(home).getChildCount(); i++) {
			String html = shadowOf((WebView) pager(home).getChildAt(i)).getLastLoadDataWithBaseURL().data;
			// The title sits in a paragraph that opens right after an attribute quote, so the
			// match needs the exact, escaped form.
			if (html.contains("'>" + title + "</p>"))
				return html;
		}
		throw new AssertionError("no page of " + title);
	}

	@Test
	public void tapOpensDripAndCountsView() {
		// Index 22 is Drip 23, post 123; the angle brackets in the title and credit exercise
		// escaping.
		feed.posts.get(22).title = "Drip 23 <live>";
		feed.posts.get(22).credit = "Jane Roe <jane@news.example>";
		Home home = openDrip(2); // the third newest: post 123
		// Dates are expected as month.day.year with no leading zeros, in UTC.
		SimpleDateFormat format = new SimpleDateFormat("M.d.yyyy");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		assertEquals(2, pager(home).getCurrentItem());
		String html = page(home, "Drip 23 &lt;live&gt;"); // shown as text
		assertTrue(html.contains(format.format(new Date(feed.posts.get(22).date))));
		assertTrue(html.contains("Jane Roe &lt;jane@news.example&gt;"));
		// JavaScript stays off in the page web views.
		assertFalse(((WebView) pager(home).getChildAt(0)).getSettings().getJavaScriptEnabled());
		assertTrue(html.contains("<p>Body 23</p>"));
		// The view for post 123 reaches the feed in the background, hence the wait.
		waitUntil(() -> feed.posts.get(22).views.size() == 1);
	}

	@Test
	public void nextPreviousAndSwipeMoveThroughTheList() {
		Home home = openDrip(0);
		// On the first drip Previous is disabled, and Next moves the pager to position 1.
		assertFalse(home.findViewById(R.id.prev_button).isEnabled());
		home.findViewById(R.id.next_button).performClick();
		assertEquals(1, pager(home).getCurrentItem());
		page(home, "Drip 24");
		assertTrue(home.findViewById(R.id.prev_button).isEnabled());
		home.findViewById(R.id.prev_button).performClick();
		assertEquals(0, pager(home).getCurrentItem());
		assertFalse(home.findViewById(R.id.prev_button).isEnabled());
		// Position 19 is the last of the 20 loaded rows, Drip 6, where Next is disabled.
		pager(home).setCurrentItem(19); // a swipe to the last
		page(home, "Drip 6");
		assertFalse(home.findViewById(R.id.next_button).isEnabled());
		assertTrue(home.findViewById(R.id.prev_button).isEnabled());
	}

	@Test
	public void shareReadSourceAndLinks() {
		Home home = openDrip(0);
		home.findViewById(R.id.android_share).performClick();
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		// The share text starts with the title followed by the post's feed link.
		assertTrue(text.startsWith("Drip 25 http://feeds.example/post/125"));
		// Sharing sets splash.doneAndroidShare.
		assertTrue(splash.doneAndroidShare);

		home.findViewById(R.id.site_pointer).performClick();
		assertEquals(Uri.parse("http://source.example/story/125"), nextStarted().getData());

		WebView page = (WebView) pager(home).getChildAt(0);
		// A link inside a page is taken over and opened as a VIEW intent instead of loading in the
		// web view.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://other.example/a"));
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://other.example/a"), view.getData());
	}
}
