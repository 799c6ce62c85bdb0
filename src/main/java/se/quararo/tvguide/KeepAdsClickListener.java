/*
 * Logs a KEEP_ADS analytics event, then closes the UpgradeDialog it was built with.
 */
package se.quararo.tvguide;

import android.view.View;

import com.analytics.agent.Analytics;

final class KeepAdsClickListener implements View.OnClickListener {
	final UpgradeDialog dialog;

	KeepAdsClickListener(UpgradeDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		Analytics.logEvent("KEEP_ADS");
		dialog.dismiss();
	}
}
