package se.quararo.tvguide;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class UpgradeDialog extends Dialog {

	// Application name
	private static String appLabel = null;
	private static Boolean shownThisSession = false;

	public UpgradeDialog(Context context) {
		super(context);
	}

	/**
	 * Converts dp to pixels: at density 1.5, 5 dp gives 7 pixels.
	 */
	private int dpToPixels(int dp) {
		return (int) (dp * getContext().getResources().getDisplayMetrics().density);
	}
	
	/**
	 * Increment the usage counter to keep track of how many times the app
	 * <p/>
	 * has been started.
	 *
	 * @param p_context context used to access the preferences
	 */
	public static void incrementUsageCounter(Context p_context ) {
		
		// Always reset this during instantiation
		shownThisSession = false;		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(p_context);
		// Increment launch counter
		int app_counter = prefs.getInt("app_usage_counter", 0);			
		app_counter++;
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("app_usage_counter", app_counter);
	
		// Commit changes
		editor.commit();
		
	}
	
	/**
	 * Shows a prompt to upgrade to the Pro version on the third launch and
	 * <p/>
	 * on every seventh launch after that, at most once per session.
	 *
	 * @return True if the prompt was displayed.
	 */
	public final Boolean maybeShowPrompt() {
		
		if (shownThisSession) {
			return false;
		}
		
		// Get the current usage counter
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		int app_counter = prefs.getInt("app_usage_counter", 0);		

		// Is this the first time?
		Boolean firstTime = (app_counter == 3);
		// Every seventh launch after the third one
		Boolean after = (app_counter > 3) && (((app_counter - 3) % 7) == 0);
		if (firstTime || after) {
			show();
			shownThisSession = true;
			return true;
		}
		return false;
	}

	@Override
	public final void onCreate(Bundle p_savedInstanceState) {
		super.onCreate(p_savedInstanceState);

		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		linearLayout.setPadding(5, 0, 5, 5);

		PackageManager pack_mgr = getContext().getPackageManager();
		try {
			// If the lookup fails, appLabel keeps its earlier value, which is null on the first
			// failure, and the text shows "null".
			appLabel = pack_mgr.getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA).loadLabel(pack_mgr).toString();
		} catch (Exception e) {
			Log.i("UpgradeDialog", "Failed to get application label!");
		}

		setTitle("Upgrade to Pro?");

		TextView tv = new TextView(getContext());
		tv.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		tv.setPadding(dpToPixels(5), dpToPixels(0), dpToPixels(5), dpToPixels(2));
		tv.setText("Do you like " + appLabel + " ?\nSupport development and get more richer features and of course Ad-free by getting the Pro version\n\n" +
				"Still unsure? You can wait and upgrade at a later time.\n\n" +
				"Enjoy!");
		linearLayout.addView(tv);

		LinearLayout buttonsLayout = new LinearLayout(getContext());
		buttonsLayout.setPadding(0, dpToPixels(5), 0, 0);
		buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonsLayout.setGravity(Gravity.CENTER);
		android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
		buttonsLayout.setLayoutParams(lp);

		Button keepAdsBtn = new Button(getContext());
		keepAdsBtn.setText("Keep the Ads");
		keepAdsBtn.setLayoutParams(new android.widget.LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1));
		keepAdsBtn.setOnClickListener(new KeepAdsClickListener(this));
		buttonsLayout.addView(keepAdsBtn);

		Button goProBtn = new Button(getContext());
		goProBtn.setText("Go PRO");
		goProBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.market_icon, 0);
		goProBtn.setCompoundDrawablePadding(2);
		goProBtn.setLayoutParams(new android.widget.LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1));
		goProBtn.setOnClickListener(new GoProClickListener(this));
		buttonsLayout.addView(goProBtn);

		linearLayout.addView(buttonsLayout);

		setContentView(linearLayout);

	}
	
}
