/*
 * Keeps user preferences in one shared object. initialize stores the Context and offline flag.
 * loadPreferences copies values from the default SharedPreferences into fields and reads the
 * installed version name. The getters return those cached values. checkVersionChanged compares
 * that name with the last one saved. initialize must run before loadPreferences, and
 * loadPreferences before checkVersionChanged.
 */
package se.quararo.tvguide;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

public final class TvGuideSettings {
	
	// Used by the holder class to create the single instance
	TvGuideSettings() {
		
	}
	
	/**
	 * Returns the object made by TvGuideSettingsHolder's class initialization, the same one on
	 * every call.
	 */
	public static TvGuideSettings getInstance() {
		return TvGuideSettingsHolder.INSTANCE;
	}
	
	public static final Boolean isEnabled() {
		return true;
	};
		
	private Context context = null;
	
	public final void initialize(Context p_context, Boolean p_isOffline) {
		context = p_context;
		offlineMode = p_isOffline;
	}
	
	
	// Ordinary settings
	
	private int appVersionCode;	
	private String appVersionName;
	
	// General settings
	private String countryUrl = "";	
	private String landscapeMode = "";
	private Boolean portraitSwipe = false;
	private Boolean skipChannelIcons = false;
	private int maxDescriptionLength = 200;
	private Boolean offlineMode = false;
	
	// Movie/tv search in IMDb
	private Boolean tmdbEnabled = false;
	private Float tmdbScoreThreshold = 8f;
	private Boolean tmdbGoogleMobilizer = false;
	private Boolean tmdbUseReleaseYear = false;
	private Boolean imdbExtendedSearch = false;
	private String defaultViewMode = "";
	
	public final void loadPreferences() {
		// Load default settings
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		
		
		countryUrl = settings.getString("country_url", "");
		landscapeMode = settings.getString("landscape_mode", "");
		portraitSwipe = settings.getBoolean("portrait_swipe_channel", false);
		skipChannelIcons = settings.getBoolean("skip_channel_icons", false);
		
		// Stored as a string; Integer.parseInt throws NumberFormatException on a non-integer, and
		// the default "-1" reaches getMaxDescriptionLength unchanged.
		String maxDescLen =  settings.getString("max_prg_description_length", "-1");
		maxDescriptionLength = Integer.parseInt( maxDescLen );
		defaultViewMode = settings.getString("default_viewmode", "Now On");
		
		AppLog.log("[TvGuideSettings]", "Default view mode: " + defaultViewMode);
		
		// IMDb parameters
		tmdbEnabled = settings.getBoolean("tmdb_enabled", false);
		String str_tmdbScoreThreshold = settings.getString("tmdb_score_threshold", "8.0");
		String tmdbSt = "0.0";
		// A stored "-" means no threshold and becomes 0.0; anything else is parsed, e.g. "7.5"
		// gives 7.5f, and a non-numeric value makes Float.valueOf throw.
		if (str_tmdbScoreThreshold.compareTo("-") != 0) {
			tmdbSt =  str_tmdbScoreThreshold; 
		}
		tmdbScoreThreshold = Float.valueOf( tmdbSt );
		tmdbUseReleaseYear = settings.getBoolean("tmdb_use_relase_year", false);
		tmdbGoogleMobilizer = settings.getBoolean("tmdb_google_mobilizer", false);
		imdbExtendedSearch = settings.getBoolean("imdb_extended_search_enabled", false);
		
		//  Get the application version
		String versionName = "";
		int versionCode = 0;
		// If the lookup fails the version stays code 0 and name "", which checkVersionChanged then
		// treats as unchanged even on a fresh install.
		try {
			PackageInfo pckgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = pckgInfo.versionCode;
			versionName = pckgInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
			AppLog.log("[TvGuideSettings]", "Package name not found: " + e.getMessage());			
		} catch (Exception e) {
			AppLog.log("[TvGuideSettings]", "Package error: " + e.getMessage());
		}		
		appVersionCode = versionCode;
		appVersionName = versionName;
	}
	
	public final String getCountryUrl() {
		return countryUrl;
	}
	
	public final Boolean getOfflineMode() {
		return offlineMode;
	}
	
	public final int getMaxDescriptionLength() {
		return maxDescriptionLength;
	}
	
	public final Boolean isNowOnDefaultView() {
		Boolean nowOnDefault = false;		
		// Case-sensitive exact match with the "Now On" default; any other stored mode returns
		// false.
		if (this.defaultViewMode.compareTo("Now On") == 0) {
			nowOnDefault = true;
		}
		
		return nowOnDefault;
	}
	
	
	public final boolean checkVersionChanged() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);				
		String lastVersion = settings.getString("last_version", "");		
		// appVersionName must already be set, since compareTo throws on null. A stored "" against
		// a non-empty name counts as changed: true is returned and the name saved, so the next
		// call returns false.
		boolean firstRun = (lastVersion.compareTo(appVersionName) != 0);
		if (firstRun) {
			SharedPreferences.Editor editor= settings.edit();
			editor.putString("last_version", appVersionName);		
			editor.commit();
		}
		return firstRun;
	}
}
