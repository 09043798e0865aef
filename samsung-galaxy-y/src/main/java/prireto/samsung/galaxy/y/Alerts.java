/*
 * Pops up a dialog whose message is parsed as HTML, with one OK button that only closes it.
 */
package prireto.samsung.galaxy.y;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;

public class Alerts {
	public static void showAlert(String title, String message, Context context) {
		new AlertDialog.Builder(context)
		.setTitle(title)
		.setMessage(Html.fromHtml(message))
		.setPositiveButton(android.R.string.ok, null)
		.show();
	}
}
