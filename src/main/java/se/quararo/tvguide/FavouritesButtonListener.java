/*
 * Click listener for NowOn that opens FavouritesDlg only once a country URL is set; otherwise it
 * shows a short toast asking the user to configure first.
 */
package se.quararo.tvguide;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

final class FavouritesButtonListener implements View.OnClickListener {
	final NowOn activity;

	FavouritesButtonListener(NowOn n) {
		activity = n;
	}
	
	@Override
	public final void onClick(View v) {
		final String countryUrl = TvGuideSettings.getInstance().getCountryUrl();
		if((countryUrl == null) || (countryUrl.length() <= 0)) {
			Toast.makeText(activity.getBaseContext(), R.string.MsgConfigureFirstToast, Toast.LENGTH_SHORT).show();
		} else {
			Intent favouritesIntent = new Intent(activity, FavouritesDlg.class);
			// The result comes back to the activity's onActivityResult tagged with this request
			// code.
			activity.startActivityForResult(favouritesIntent, 13982);
		}
	}
}
