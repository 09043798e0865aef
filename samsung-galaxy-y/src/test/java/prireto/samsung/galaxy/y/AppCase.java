/*
 * Base for Robolectric tests that run the app against a local FeedServer reached through the JVM's
 * HTTP proxy settings. Before each test it starts the server with posts and resets the static
 * state of Lead, splash and Drip, which would otherwise carry over between tests. Helpers then
 * drive the splash, Drip, its tabs and Home, idling the main looper so posted work runs.
 */
package prireto.samsung.galaxy.y;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import feedserver.FeedServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/* Starts the feed server with 25 posts (id 101 the oldest, 125 the newest), points the JVM's
 * HTTP at it and launches the app from its splash, as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	protected FeedServer feed;
	protected ActivityController<Drip> dripController;
	protected final long now = System.currentTimeMillis();

	@Before
	public void startServer() throws Exception {
		feed = new FeedServer().start();
		// The proxy settings send plain http URLs to the server, so feed URLs can keep their own
		// hosts.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(feed.port()));
		for (int i = 1; i <= 25; i++)
			feed.addPost(100 + i, "Drip " + i, now - (25 - i) * 3600000L).content = "<p>Body " + i + "</p>";
		// Static fields live across tests in one JVM, so each one is reset here.
		Lead.page = 0;
		Lead.no_more_items = false;
		Lead.rateDialogShown = false;
		Lead.loadingMoreItems.set(false);
		splash.articlesViewed = 0;
		splash.rateFilesLoaded = 0;
		splash.doneAndroidShare = false;
		splash.no_banner_atall = false;
		splash.firstRun = false;
		splash.isUpgrade = false;
		splash.online_config = null;
		splash.lead_feed = null;
		Drip.tracker = null;
		// not a first run: the version is stored
		new Settings("PriretoVersion").WriteSettings(RuntimeEnvironment.getApplication(), "3.66");
	}

	@After
	public void stopServer() {
		feed.stop();
	}

	protected static void waitUntil(BooleanSupplier done) {
		// Allows 20 seconds of wall time; each round runs pending main-looper work, then sleeps 20
		// ms so background threads can move on.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/* The splash screen, once its loading is done. */
	protected splash startSplash() {
		final splash s = Robolectric.buildActivity(splash.class).setup().get();
		// The splash finishes itself when its loading ends.
		waitUntil(() -> s.isFinishing());
		return s;
	}

	/* Launch: splash, then the Drip it opens. */
	protected Drip launch() {
		startSplash();
		// The shadow application records the splash's startActivity instead of running it, so Drip
		// is built here from that intent.
		Intent drip = nextStarted();
		assertTrue(drip.getComponent().getClassName().endsWith(".Drip"));
		dripController = Robolectric.buildActivity(Drip.class, drip).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return dripController.get();
	}

	protected static Home startHome(Intent intent) {
		assertTrue(intent.getComponent().getClassName().endsWith(".Home"));
		return Robolectric.buildActivity(Home.class, intent).setup().get();
	}

	/* A tap on a tab; the Popular tab opens after half a second. */
	protected static Activity tapTab(Drip drip, int index) {
		drip.getTabHost().getTabWidget().getChildTabViewAt(index).performClick();
		// Advances the looper clock by 600 ms, past the delay before the Popular tab opens.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
		return tab(drip);
	}

	protected static Activity tab(Drip drip) {
		// Tabs run as child activities of the LocalActivityManager, and this gives the one
		// currently shown.
		return drip.getLocalActivityManager().getCurrentActivity();
	}

	protected static ListView list(Drip drip) {
		return ((android.app.ListActivity) tab(drip)).getListView();
	}
}
