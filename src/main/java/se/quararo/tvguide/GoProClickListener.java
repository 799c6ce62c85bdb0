/*
 * Logs a GO_PRO analytics event and opens a Market search for the Pro package, whose name is this
 * app's package name with "pro" appended.
 */
package se.quararo.tvguide;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.analytics.agent.Analytics;

final class GoProClickListener implements View.OnClickListener {
		
	final UpgradeDialog dialog;
	
	GoProClickListener(UpgradeDialog dialog) {
		this.dialog=dialog;
	}
	
	@Override
	public final void onClick(View view) {
		try {
			Analytics.logEvent("GO_PRO");
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + dialog.getContext().getPackageName() + "pro"));  
			dialog.getContext().startActivity(intent);						
		} catch (Exception e) {
			Toast.makeText(dialog.getContext(), "Android Market not installed!", Toast.LENGTH_LONG).show();
		}				
	}

}
