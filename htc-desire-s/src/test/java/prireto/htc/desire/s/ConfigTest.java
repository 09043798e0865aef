/*
 * Drives the app through feed settings that change its chrome: an image banner with its link, an
 * ad slot, a second splash image with a delay, and an empty rate-popup count. Each test fills
 * feed.settings before launch(), so the values are in place when the app reads its configuration.
 */
package prireto.htc.desire.s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class ConfigTest extends AppCase {
	private void serveImage(String tag, String path) throws Exception {
		// The app's icon bytes are served at the given path, which gives the banner or splash a
		// PNG that decodes. The setting gets the full URL on the feed's host.
		feed.files.put(path, Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png")));
		feed.settings.put(tag, "http://feeds.example" + path);
	}

	@Test
	public void bannerShowsInDripAndHomeAndOpensItsLink() throws Exception {
		serveImage("BANNER_URL", "/img/banner.png");
		feed.settings.put("BANNER_LINK_TO", "http://deals.example/banner");
		Drip drip = launch();
		assertEquals(View.VISIBLE, drip.findViewById(R.id.BannerPlace).getVisibility());
		// With a banner configured, no ad view is in the layout and Alternate holds the image
		// instead.
		assertNull(drip.findViewById(R.id.ad));
		ImageView banner = (ImageView) drip.findViewById(R.id.Alternate);
		// A bitmap drawable with a bitmap proves the downloaded image was decoded and set.
		assertNotNull(shadowOf(((BitmapDrawable) banner.getDrawable()).getBitmap()));
		banner.performClick();
		Intent about = nextStarted();
		assertEquals(About.class.getName(), about.getComponent().getClassName());
		// The banner's link reaches About as its site_name extra.
		assertEquals("http://deals.example/banner", about.getStringExtra("site_name"));

		// The same banner appears on Home, opened from the first row, and opens the same link.
		list(drip).performItemClick(null, 0, 0);
		Home home = startHome(nextStarted());
		assertNull(home.findViewById(R.id.ad));
		home.findViewById(R.id.Alternate).performClick();
		assertEquals("http://deals.example/banner", nextStarted().getStringExtra("site_name"));
	}

	@Test
	public void adViewIsHiddenWhenNoAdComes() {
		// Ads are on but no banner is set, so the ad view takes Alternate's place. The whole
		// banner area ends up hidden because no ad arrives under test.
		feed.settings.put("ADMOB_ENABLED", "1");
		Drip drip = launch();
		assertNotNull(drip.findViewById(R.id.ad));
		assertNull(drip.findViewById(R.id.Alternate));
		assertEquals(View.GONE, drip.findViewById(R.id.BannerPlace).getVisibility());
	}

	@Test
	public void secondSplashCoversDripForItsDelay() throws Exception {
		serveImage("SECOND_SPLASH", "/img/splash2.png");
		feed.settings.put("SECOND_SPLASH_DELAY", "3");
		long start = SystemClock.uptimeMillis();
		Drip drip = launch(); // Robolectric plays the animations through, moving its clock
		// A delay setting of 3 must move the clock by at least 3000 ms, and the splash animation
		// runs for 3 × 1000 ms.
		assertTrue(SystemClock.uptimeMillis() - start >= 3000);
		View cover = drip.findViewById(R.id.SplashImg);
		assertTrue(cover.getBackground() instanceof BitmapDrawable);
		assertEquals(3000, Drip.splashScr.getDuration());
		// Once the delay is over, the cover is gone and the footer shows.
		assertEquals(View.GONE, cover.getVisibility());
		assertEquals(View.VISIBLE, drip.findViewById(R.id.mainFooter).getVisibility());
	}

	@Test
	public void emptyRateCountKeepsTheDefault() {
		// An empty string is not a number, so the threshold must stay at its default of 3.
		feed.settings.put("RATE_POPUP_ARTICLES", "");
		launch();
		assertEquals(3, splash.rateAppThreshold);
	}
}
