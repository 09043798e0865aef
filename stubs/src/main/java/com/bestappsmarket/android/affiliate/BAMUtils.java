/* Stand-in for the BAM affiliate library (an affiliate service, not rebuilt): opens the link. */
package com.bestappsmarket.android.affiliate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class BAMUtils {
	public static void openUrl(Activity activity, String url) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
