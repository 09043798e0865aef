package prireto.samsung.galaxy.y;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class BackTest extends AppCase {
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	@Test
	public void backInDripAsksBeforeLeaving() {
		Drip drip = launch();
		assertTrue(drip.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to leave?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(drip.isFinishing());
	}

	@Test
	public void backFromNotificationGoesToDrip() {
		launch();
		Intent fromNotification = new Intent().setClass(org.robolectric.RuntimeEnvironment.getApplication(), Home.class).setData(DripsProvider.LATEST_URI)
				.putExtra("origin", Home.ORIGIN_NOTIFICATION).putExtra("id", "124");
		Home home = startHome(fromNotification);
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		assertEquals(Drip.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}
}
