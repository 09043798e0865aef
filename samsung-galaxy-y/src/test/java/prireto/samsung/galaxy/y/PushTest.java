package prireto.samsung.galaxy.y;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;

import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppCase {
	private final Application app = RuntimeEnvironment.getApplication();

	/* C2DM's part: its broadcast to the app. */
	private void c2dm(String action, String... extras) {
		Intent intent = new Intent("com.google.android.c2dm.intent." + action).addCategory("prireto.samsung.galaxy.y");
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
		assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(app).getNextStartedService().getAction());
		c2dm("REGISTRATION", "registration_id", "reg-1");
		waitUntil(() -> feed.users.size() == 1 && "0".equals(new Settings("C2DMRetry").ReadSettings(app)));
		Map<String, String> user = feed.users.get(0);
		assertEquals("reg-1", user.get("id"));
		assertEquals("228161", user.get("product"));
		assertEquals("2", user.get("level"));
		assertEquals(Locale.getDefault().toString(), user.get("locale"));
		assertEquals("reg-1", storedId());

		shadowOf(app).clearStartedServices();
		startSplash();
		assertNull(shadowOf(app).getNextStartedService());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("notificationLevel", 0).commit();
		startSplash();
		assertEquals("com.google.android.c2dm.intent.UNREGISTER", shadowOf(app).getNextStartedService().getAction());
		c2dm("REGISTRATION", "unregistered", "prireto.samsung.galaxy.y");
		waitUntil(() -> storedId().isEmpty());
	}

	private Intent push(String id) {
		c2dm("RECEIVE", "id", id, "title", "Breaking", "level", "2");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitUntil(() -> shadowOf(nm).getNotification(Integer.parseInt(id)) != null);
		Notification notification = shadowOf(nm).getNotification(Integer.parseInt(id));
		assertEquals("Breaking", shadowOf(notification).getContentText().toString());
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void pushedDripOpensInHome() {
		launch();
		feed.addPost(126, "Breaking", now + 60000);
		Home home = startHome(push("126"));
		assertEquals(0, ((ViewPager) home.findViewById(R.id.awesomepager)).getCurrentItem());
		assertEquals(Home.ORIGIN_NOTIFICATION, home.getIntent().getIntExtra("origin", -1));
		assertTrue(!home.isFinishing());
	}

	@Test
	public void pushedDripNotStoredOpensDrip() {
		launch();
		Home home = startHome(push("999"));
		assertEquals(Drip.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}
}
