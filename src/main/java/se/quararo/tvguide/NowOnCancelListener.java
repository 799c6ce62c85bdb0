/*
 * When the dialog it is attached to is cancelled, interrupts NowOn's load thread and resets the
 * data source's parser cache.
 */
package se.quararo.tvguide;

import android.content.DialogInterface;

final class NowOnCancelListener implements DialogInterface.OnCancelListener {
	final NowOn activity;
	
	NowOnCancelListener(NowOn a) {
		activity = a;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		AppLog.log("[NowOn]", "Cancelled");
		activity.loadThread.interrupt();
		activity.dataSource.resetParserCache();
	}
}
