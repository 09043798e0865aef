/*
 * Handles C2DM broadcasts on a background thread. A registration result is stored through Settings
 * and splash and then posted, with the product, the notification level and the locale, to
 * Drip.ADD_USER_PHP_URL. A pushed message refreshes the feed through splash.setOnline and posts a
 * notification that opens Home on the latest list. goAsync keeps the broadcast pending until the
 * thread calls finish.
 */
package prireto.samsung.galaxy.y;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.Locale;

/* C2DM's answers: the device's registration, and pushed drips. */
public class C2DMReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// onReceive runs on the main thread, and the network post would block it, so the work
		// moves to a thread while the broadcast stays open.
		final PendingResult result = goAsync();
		new Thread() {
			public void run() {
				if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION"))
					handleRegistration(context, intent);
				else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE"))
					handleMessage(context, intent);
				// Reached for both actions and for any other action, which does nothing.
				result.finish();
			}
		}.start();
	}

	private void handleRegistration(Context context, Intent intent) {
		Settings registrationSettings = new Settings("C2DMRegistrationId");
		String registrationId = intent.getStringExtra("registration_id");
		// An "unregistered" extra wins over any id: the stored id becomes empty and the in-memory
		// one null.
		if (intent.getStringExtra("unregistered") != null) {
			registrationSettings.WriteSettings(context, "");
			splash.C2DMRegistrationId = null;
		} else if (registrationId != null) {
			registrationSettings.WriteSettings(context, registrationId);
			splash.C2DMRegistrationId = registrationId;
			// The level is posted with the id, so splash's settings are loaded first if nothing
			// has set the level yet.
			if (splash.C2DMLevel == null)
				splash.initC2DMSettings(context);
			try {
				new serverCom().postAns(Drip.ADD_USER_PHP_URL, "id", registrationId, "product", Drip.PRODUCT_ID,
						"level", splash.C2DMLevel, "locale", Locale.getDefault().toString());
				// The retry flag is reset to "0" only after the post succeeds; an IOException
				// leaves it as it was.
				new Settings("C2DMRetry").WriteSettings(context, "0");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void handleMessage(Context context, Intent intent) {
		String id = intent.getStringExtra("id");
		// 100 is used when the "id" extra is missing or not a number, such as "abc"; "7" gives 7,
		// so each drip gets its own notification.
		int notificationId = 100;
		try {
			notificationId = Integer.valueOf(id);
		} catch (NumberFormatException e) {
		}
		// The receiver can run before any activity has set splash.resources, so it is filled from
		// the context.
		if (splash.resources == null)
			splash.resources = context.getResources();
		splash.setOnline(context, new serverCom(), true, true);
		Intent open = new Intent().setClass(context, Home.class).setData(DripsProvider.LATEST_URI)
				.putExtra("origin", Home.ORIGIN_NOTIFICATION).putExtra("id", id)
				.putExtra("notification_level", intent.getStringExtra("level")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The notification id is also the PendingIntent request code, so notifications for
		// different drips do not share one intent's extras.
		Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.icon)
				.setContentTitle(splash.FULL_PRODUCT_NAME).setContentText(intent.getStringExtra("title")).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, notificationId, open, 0)).build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, notification);
	}
}
