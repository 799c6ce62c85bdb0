/*
 * When the favourites dialog is cancelled, logs the cancellation and resets the channel store's
 * parser cache.
 */
package se.quararo.tvguide;

import android.content.DialogInterface;

final class FavouritesCancelListener implements
		DialogInterface.OnCancelListener {
	final FavouritesDlg dialog;

	FavouritesCancelListener(FavouritesDlg dlg) {
		dialog = dlg;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		AppLog.log("[FavoList]", "Cancelled");
		this.dialog.channelStore.resetParserCache();
	}
}
