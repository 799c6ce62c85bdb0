/*
 * Stand-in for the ad service's banner view. It takes the ad request and shows nothing: no ad
 * service is reached.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public final class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Loads an ad for the request; the stand-in only logs it.
	 */
	public void loadAd(AdRequest request) {
		Log.i("AdView", "Ad request, test devices: " + request.testDevices);
	}
}
