/* Stand-in for AdMob's settings (an ad service, not rebuilt): keeps the publisher id. */
package com.admob.android.ads;

public class AdManager {
	private static String publisherId;

	public static void setPublisherId(String id) {
		publisherId = id;
	}
}
