/* Stand-in for AdMob's settings (an ad service, not rebuilt): with no ad network, nothing to set. */
package com.admob.android.ads;

public class AdManager {
	public static void setPublisherId(String id) {}
}
