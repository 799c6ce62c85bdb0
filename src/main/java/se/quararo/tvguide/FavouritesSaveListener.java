/*
 * On click, stages each channel's favourite flag in list order, commits them all at once, then
 * finishes the dialog with RESULT_OK.
 */
package se.quararo.tvguide;

import android.app.Activity;
import android.view.View;

final class FavouritesSaveListener implements View.OnClickListener {
	final FavouritesDlg dialog;

	FavouritesSaveListener(FavouritesDlg dlg) {
		dialog = dlg;
	}

	@Override
	public final void onClick(View v) {
		int max = dialog.channels.size();
		int ix = 0;
		while (ix < max) {
			Channel ent = dialog.channels.get(ix);
			dialog.channelStore.stageFavorite(
					ent.getChannelKey(),
					ent.getFavorite());
			ix++;
		}
		dialog.channelStore.commitFavorites();
		dialog.setResult(Activity.RESULT_OK);
		dialog.finish();
	}
}
