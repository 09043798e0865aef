/*
 * Checks version tracking in the PriretoVersion settings file. With no stored version the app
 * welcomes the user and opens the Popular tab; with an older one it shows what's new. In both
 * cases the current version 3.66 is written back.
 */
package prireto.htc.desire.s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class FirstRunTest extends AppCase {
	private static String storedVersion() {
		// Reads the value the app stored under the settings name PriretoVersion.
		return new Settings("PriretoVersion").ReadSettings(RuntimeEnvironment.getApplication());
	}

	@Test
	public void firstRunWelcomesAndOpensPopular() {
		// Deleting the file makes this launch look like a first run.
		RuntimeEnvironment.getApplication().deleteFile("PriretoVersion");
		Drip drip = launch();
		AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Welcome!", shadowOf(welcome).getTitle().toString());
		assertEquals("Thanks for installing HTC Desire S!", shadowOf(welcome).getMessage().toString());
		assertTrue(tab(drip) instanceof Categories);
		assertEquals("3.66", storedVersion());
	}

	@Test
	public void upgradeShowsWhatsNew() {
		new Settings("PriretoVersion").WriteSettings(RuntimeEnvironment.getApplication(), "3.60");
		launch();
		assertEquals("What's New", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals("3.66", storedVersion());
	}
}
