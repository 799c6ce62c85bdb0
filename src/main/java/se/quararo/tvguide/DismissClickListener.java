/*
 * Closes the AboutDialog it was built with when the clicked view is tapped.
 */
package se.quararo.tvguide;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
		
	final AboutDialog dialog;
	
	DismissClickListener(AboutDialog dialog) {
		this.dialog=dialog;
	}
	
	@Override
	public final void onClick(View view) {
		dialog.dismiss();
	}

}
