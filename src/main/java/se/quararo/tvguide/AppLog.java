package se.quararo.tvguide;

import android.util.Log;

/**
 * The app's log, written at info level under the given tag.
 */
public final class AppLog {
	public static void log(String tag, String text) {
		Log.i(tag, text);
	}
}
