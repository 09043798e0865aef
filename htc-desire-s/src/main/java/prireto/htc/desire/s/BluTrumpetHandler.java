/*
 * Wraps one URL: tells whether its host is the campaign domain or one of its subdomains, and opens
 * it with an ACTION_VIEW intent.
 */
package prireto.htc.desire.s;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/* Links of BluTrumpet's app campaigns. */
public class BluTrumpetHandler {
	private String url;

	public BluTrumpetHandler(String url, boolean debug) {
		this.url = url;
	}

	public boolean isCampaign() {
		String host = Uri.parse(url).getHost();
		// The leading dot means only real subdomains match, not hosts that merely end with the
		// same letters.
		return host != null && (host.equals("blutrumpet.com") || host.endsWith(".blutrumpet.com"));
	}

	public void launch(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
