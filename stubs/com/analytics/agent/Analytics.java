/*
 * Stand-in for the analytics service: sessions and events are only logged, nothing is sent.
 */
package com.analytics.agent;

import android.content.Context;
import android.util.Log;

public final class Analytics {
	private static final String TAG = "Analytics";

	public static void startSession(Context context, String apiKey) {
		Log.i(TAG, "Session started: " + context.getClass().getSimpleName());
	}

	public static void endSession(Context context) {
		Log.i(TAG, "Session ended: " + context.getClass().getSimpleName());
	}

	public static void logEvent(String event) {
		Log.i(TAG, "Event: " + event);
	}
}
