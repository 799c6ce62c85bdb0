/*
 * Handles messages for the favourites dialog. Code 21 dismisses the progress dialog and shows a
 * failure toast. Code 20 dismisses it and replaces the channel list with the ChannelList carried
 * by the message. Code 56900 checks whether any visible row uses the icon URL that was just
 * updated.
 */
package se.quararo.tvguide;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class FavouritesHandler extends Handler {
	final FavouritesDlg dialog;

	FavouritesHandler(FavouritesDlg dlg) {
		dialog = dlg;
	}

	@Override
	public final void handleMessage(Message msg) {
		int start;
		int end;
		String iconUrl;
		Boolean updateNeeded;
		switch (msg.what) {
		case 21: // Failed :(
			dialog.progressDialog.dismiss();
			Toast.makeText(dialog.getBaseContext(),
					"FAILED! " + msg.obj.toString(), Toast.LENGTH_SHORT).show();
			break;
		case 20:
			dialog.progressDialog.dismiss();
			// A null result keeps the current channel list.
			if (msg.obj != null) {
				dialog.channels.clear();
				dialog.channels.addAll((ChannelList) msg.obj);
			}
			break;
		case 56900: // ICON_UPDATE
			start = dialog.getListView().getFirstVisiblePosition();
			end = dialog.getListView().getLastVisiblePosition();
			AppLog.log("Favorites",
					"MSG_ICON_UPDATE: " + msg.obj.toString());
			updateNeeded = false;
			for (; start <= end; start++) {
				iconUrl = dialog.channels.get(start).getIconUrl();
				if ((iconUrl != null)
						&& iconUrl.equals(msg.obj.toString())) {
					updateNeeded = true;
					break;
				}
			}
			if (updateNeeded)
				dialog.adapter.notifyDataSetChanged();
			break;
		}
		// Runs after every message, including unknown codes, so the adapter is refreshed even when
		// no visible row matched the icon.
		dialog.adapter.notifyDataSetChanged();
	}
}
