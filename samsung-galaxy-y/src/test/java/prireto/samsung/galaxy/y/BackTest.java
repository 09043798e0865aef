/*
 * Exercises the back key on the tabbed main screen and on Home opened from a notification. On each
 * of the four tabs, back brings up the leave prompt. Its negative button keeps both the tab's
 * activity and the host running, and its positive button finishes the host. From a notification,
 * back starts Drip and finishes Home.
 */
package prireto.samsung.galaxy.y;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class BackTest extends AppCase {
	/* The back key, down then up, through the activity's window. */
	private static void pressBack(Activity activity) {
		// Dispatching to the decor view sends the key through the window's normal key path, so the
		// activity's own back handling runs as it would on a device. The idle afterward lets
		// posted work, such as showing the prompt, run before the caller checks.
		View window = activity.getWindow().getDecorView();
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/**
	 * Takes the most recent alert dialog and checks that it is showing and is the leave prompt, so
	 * callers never click buttons on some other dialog.
	 */
	private static AlertDialog exitDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Are you sure you want to leave?", shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	@Test
	public void backOnEveryTabAsksBeforeLeaving() {
		Drip drip = launch();
		for (int i = 0; i < 4; i++) {
			Activity shown = tapTab(drip, i);
			// Waits for the shared loading dialog to close before pressing back, so the key goes
			// to the activity and not to a showing dialog.
			waitUntil(() -> !Drip.dialog.isShowing());
			pressBack(drip);
			exitDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			idle();
			assertFalse(shown.isFinishing() || drip.isFinishing());
		}
		// After four cancelled prompts, one confirmed prompt must finish the host activity.
		pressBack(drip);
		exitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(drip.isFinishing());
	}

	@Test
	public void backFromNotificationGoesToDrip() {
		launch();
		// Builds the intent a notification would carry: Home, the latest-drips URI, the
		// notification origin and post id 124.
		Intent fromNotification = new Intent().setClass(org.robolectric.RuntimeEnvironment.getApplication(), Home.class).setData(DripsProvider.LATEST_URI)
				.putExtra("origin", Home.ORIGIN_NOTIFICATION).putExtra("id", "124");
		Home home = startHome(fromNotification);
		pressBack(home);
		assertEquals(Drip.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}
}
