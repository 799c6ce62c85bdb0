package se.quararo.tvguide;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

/**
 * The app's backup agent: backs up the default shared preferences, which hold the favourites,
 * the country and the other settings.
 */
public final class MyBackupPro extends BackupAgentHelper {
	@Override
	public final void onCreate() {
		addHelper("prefs", new SharedPreferencesBackupHelper(this, getPackageName() + "_preferences"));
	}
}
