/*
 * Checks the option menus of Drip and Home, the notification-level preference and the footer
 * share. Menu items are clicked through Robolectric's activity shadow, and the intent each one
 * starts is read back.
 */
package prireto.samsung.galaxy.y;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MenuTest extends AppCase {
	@Test
	public void optionsMenuOfDripAndHome() {
		Drip drip = launch();
		shadowOf((Activity) drip).clickMenuItem(R.id.About);
		// The started About intent is built into a real activity, so the URL its web view loaded
		// can be checked.
		About about = Robolectric.buildActivity(About.class, nextStarted()).setup().get();
		WebView page = (WebView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://newsdrops.example/mobile-apps/about-us.html", shadowOf(page).getLastLoadedUrl());

		shadowOf((Activity) drip).clickMenuItem(R.id.Contacts);
		Intent mail = nextStarted();
		assertEquals(Uri.parse("mailto:info@feeds.example"), mail.getData());
		// The contact mail body includes the app version.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App Version: 3.66"));

		list(drip).performItemClick(null, 0, 0);
		Home home = startHome(nextStarted());
		shadowOf(home).clickMenuItem(R.id.Rate);
		assertEquals(Uri.parse("market://details?id=prireto.samsung.galaxy.y"), nextStarted().getData());
		// Rating from the menu stores "1" under AppRated, the same value the rate prompt's
		// positive button stores.
		assertEquals("1", new Settings("AppRated").ReadSettings(home));
		shadowOf(home).clickMenuItem(R.id.Settings);
		assertEquals(SettingsMenu.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void settingsStoreTheNotificationLevel() {
		SettingsMenu settings = Robolectric.buildActivity(SettingsMenu.class).setup().get();
		ListPreference level = (ListPreference) settings.findPreference("notificationLevelList");
		// the user picks "Only the hottest Drips"
		if (level.getOnPreferenceChangeListener().onPreferenceChange(level, "1"))
			level.setValue("1");
		// The change listener stores the choice as an int under notificationLevel, so getInt reads
		// back 1.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(settings).getInt("notificationLevel", -1));
		// The same change sets the C2DM level to "5" and C2DMRetry to "1".
		assertEquals("5", splash.C2DMLevel);
		assertEquals("1", new Settings("C2DMRetry").ReadSettings(settings));
		// A fresh settings screen shows the stored level, so the choice outlives the first screen.
		settings = Robolectric.buildActivity(SettingsMenu.class).setup().get();
		assertEquals("1", ((ListPreference) settings.findPreference("notificationLevelList")).getValue());
	}

	@Test
	public void footerSharesTheApp() {
		// The footer share button starts a chooser wrapping an intent whose text opens with the
		// app's share line.
		launch().findViewById(R.id.footerShare).performClick();
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.startsWith("Newsdrops keeps me updated on my Android"));
	}
}
