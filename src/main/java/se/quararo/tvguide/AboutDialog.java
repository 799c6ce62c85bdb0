/*
 * Builds the About dialog: a title line with the app label and version, an HTML page from the
 * app's assets in a transparent WebView, and two buttons. The version is read in the constructor;
 * the label is read in onCreate into a static field that all instances share.
 */
package se.quararo.tvguide;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

public final class AboutDialog extends Dialog {
	/**
	 * Because this is static, a label read by one dialog stays for later ones; if a later lookup
	 * fails, the title keeps that earlier label.
	 */
	private static String appLabel = null;
	private String versionName;
	
	public AboutDialog(Context context) {
		super(context);
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package leaves the title with just the label and a trailing space.
			versionName = "";
		}
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, so this call has to stay ahead
		// of the next line.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.about);
		this.setTitle("About");
		
		final PackageManager pm = this.getContext().getPackageManager();
		try {
			appLabel = pm.getApplicationInfo(this.getContext().getPackageName(), PackageManager.GET_META_DATA).loadLabel(pm).toString();
		} catch (Exception e) {
			Log.i("AboutDialog", "Failed to get application label and/or icon resource!");
		}
		
		((TextView) this.findViewById(R.id.about_title)).setText(appLabel + " " + versionName);
		
		final WebView aboutWebView = (WebView) this.findViewById(R.id.about_webview);
		aboutWebView.setBackgroundColor(Color.TRANSPARENT);
		aboutWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		final WebSettings webSettings = aboutWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		aboutWebView.loadUrl("file:///android_asset/about/about.htm");
		
		((Button) this.findViewById(R.id.about_ok_button)).setOnClickListener(new DismissClickListener(this));
		((Button) this.findViewById(R.id.about_buypro_button)).setOnClickListener(new MarketLinkClickListener(this));
	}
}
