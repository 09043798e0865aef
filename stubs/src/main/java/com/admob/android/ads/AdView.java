/* Stand-in for the AdMob ad view (an ad service, not rebuilt). With no ad network here it
 * never receives an ad: setting a listener tells it so at once. */
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {
		listener.onFailedToReceiveAd(this);
	}
}
