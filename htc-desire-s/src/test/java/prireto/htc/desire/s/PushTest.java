/*
 * Plays C2DM's part by broadcasting registration and message intents to the app. It checks the
 * registration the app sends to the feed, then follows a pushed drip's notification into Home. The
 * tests show how Home picks the page for a pushed id, reloads the list behind it, and takes a
 * later push as single top. When the pushed id is not stored, Home gives way to Drip.
 */
package prireto.htc.desire.s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class PushTest extends AppCase {
	private final Application app = RuntimeEnvironment.getApplication();

	/* C2DM's part: its broadcast to the app. */
	private void c2dm(String action, String... extras) {
		// The category is the app's package name, which is how C2DM addresses its broadcasts to an
		// app.
		Intent intent = new Intent("com.google.android.c2dm.intent." + action).addCategory("prireto.htc.desire.s");
		// Extras come in name, value pairs; an odd count throws on the missing value.
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		app.sendBroadcast(intent);
		idle();
	}

	private String storedId() {
		return new Settings("C2DMRegistrationId").ReadSettings(app);
	}

	@Test
	public void registersOnceAndUnregistersWhenOff() {
		startSplash();
		// The first splash asks C2DM to register.
		assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(app).getNextStartedService().getAction());
		c2dm("REGISTRATION", "registration_id", "reg-1");
		// The wait covers both steps: the id posted to the feed, and C2DMRetry reset to 0.
		waitUntil(() -> feed.users.size() == 1 && "0".equals(new Settings("C2DMRetry").ReadSettings(app)));
		Map<String, String> user = feed.users.get(0);
		assertEquals("reg-1", user.get("id"));
		assertEquals("20105", user.get("product"));
		// With no stored choice, the level sent is 2.
		assertEquals("2", user.get("level"));
		assertEquals(Locale.getDefault().toString(), user.get("locale"));
		assertEquals("reg-1", storedId());

		shadowOf(app).clearStartedServices();
		startSplash();
		// With an id already stored, a second splash does not register again.
		assertNull(shadowOf(app).getNextStartedService());

		// Level 0 turns pushes off, so the next splash unregisters. C2DM's unregistered reply then
		// clears the stored id to empty.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("notificationLevel", 0).commit();
		startSplash();
		assertEquals("com.google.android.c2dm.intent.UNREGISTER", shadowOf(app).getNextStartedService().getAction());
		c2dm("REGISTRATION", "unregistered", "prireto.htc.desire.s");
		waitUntil(() -> storedId().isEmpty());
	}

	private Intent push(String id) {
		c2dm("RECEIVE", "id", id, "title", "Breaking", "level", "2");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's id is the pushed drip id as a number, for example 124.
		waitUntil(() -> shadowOf(nm).getNotification(Integer.parseInt(id)) != null);
		Notification notification = shadowOf(nm).getNotification(Integer.parseInt(id));
		assertEquals("Breaking", shadowOf(notification).getContentText().toString());
		// The saved intent is the one that tapping the notification would start.
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	private static String shownTitle(ListView list, int row) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.row_title)).getText().toString();
	}

	@Test
	public void pushedDripOpensInHome() throws Exception {
		ListView list = list(launch());
		assertEquals("Drip 25", shownTitle(list, 0));
		feed.addPost(126, "Breaking", now + 60000);
		ActivityController<Home> home = Robolectric.buildActivity(Home.class, push("124")).setup();
		ViewPager pager = (ViewPager) home.get().findViewById(R.id.awesomepager);
		// Adding post 126 makes the list 126, 125, 124, so id 124 sits at position 2.
		assertEquals(2, pager.getCurrentItem()); // 126, 125, 124
		assertEquals(Home.ORIGIN_NOTIFICATION, home.get().getIntent().getIntExtra("origin", -1));
		assertFalse(home.get().isFinishing());
		// the list on screen is reloaded, so a row opens the drip it shows
		assertEquals("Breaking", shownTitle(list, 0));
		assertEquals("Drip 24", shownTitle(list, 2));
		// a second notification, tapped while Home is open, goes to that Home
		ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, Home.class), 0);
		// Because Home is single top, a second push reaches the open Home through newIntent.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
		home.pause().newIntent(push("126")).resume();
		// Id 126 is now first, at position 0.
		assertEquals(0, pager.getCurrentItem());
		// one more after the feed emptied: the drip isn't stored, so Home gives way to the lists
		feed.posts.clear();
		pager.setCurrentItem(3); // a swipe
		home.pause().newIntent(push("125")).resume();
		assertTrue(home.get().isFinishing());
	}

	@Test
	public void rateFromANotifiedDripBeforeDripRan() {
		// Clearing Drip.ctx reproduces a Home opened from a notification before Drip ever ran;
		// rating must still store its flag.
		Drip.ctx = null;
		Home home = startHome(push("124"));
		shadowOf(home).clickMenuItem(R.id.Rate);
		assertEquals("1", new Settings("AppRated").ReadSettings(app));
	}

	@Test
	public void pushedDripNotStoredOpensDrip() {
		launch();
		// Id 999 is in no stored list, so Home starts Drip and finishes.
		Home home = startHome(push("999"));
		assertEquals(Drip.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}
}
