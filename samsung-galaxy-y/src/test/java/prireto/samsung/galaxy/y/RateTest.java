/*
 * Checks when the rate prompt appears: after a set number of drips read, or after a share, and
 * never again once the app is rated. resumeList pauses and resumes the list and returns the
 * prompt, or null when it isn't showing.
 */
package prireto.samsung.galaxy.y;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class RateTest extends AppCase {
	/* Back to the list: the rate dialog, if it shows. */
	private AlertDialog resumeList() {
		// Clears pending starts so that nextStarted, after a click, sees only what the dialog
		// started.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		dripController.pause().resume();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Only a showing dialog with the prompt's title counts. An older dialog, such as the
		// launch's loading dialog, yields null.
		return dialog.isShowing() && "Like our app?".equals(shadowOf(dialog).getTitle().toString()) ? dialog : null;
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	@Test
	public void rateAfterEnoughDripsRead() {
		// With a count of 2, the first opened drip brings no prompt and the second does.
		feed.settings.put("RATE_POPUP_ARTICLES", "2");
		ListView list = list(launch());
		list.performItemClick(null, 0, 0);
		assertNull(resumeList());
		list.performItemClick(null, 1, 0);
		AlertDialog dialog = resumeList();
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Uri.parse("market://details?id=prireto.samsung.galaxy.y"), nextStarted().getData());
		assertEquals("1", new Settings("AppRated").ReadSettings(RuntimeEnvironment.getApplication()));
		// With the shown flag reset, only the stored rating can keep the prompt away.
		Lead.rateDialogShown = false;
		assertNull(resumeList()); // rated: never asked again
	}

	@Test
	public void feedbackAfterShare() {
		Drip drip = launch();
		list(drip).performItemClick(null, 0, 0);
		startHome(nextStarted()).findViewById(R.id.android_share).performClick();
		// After a share the prompt shows. Its neutral button opens a feedback mail and stores "2"
		// under AppRated.
		click(resumeList(), DialogInterface.BUTTON_NEUTRAL);
		Intent mail = nextStarted();
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("2", new Settings("AppRated").ReadSettings(RuntimeEnvironment.getApplication()));
	}
}
