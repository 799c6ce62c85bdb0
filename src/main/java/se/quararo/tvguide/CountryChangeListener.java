/*
 * Logs an analytics event named after the newly chosen country when the country preference
 * changes, and always accepts the change.
 */
package se.quararo.tvguide;

import android.preference.Preference;

import com.analytics.agent.Analytics;

final class CountryChangeListener implements
		Preference.OnPreferenceChangeListener {
	final EditPreferences preferences;

	CountryChangeListener(EditPreferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public final boolean onPreferenceChange(Preference preference,
			Object newValue) {
		String newContent = (String) newValue;
		String[] countryList = preferences.getResources()
				.getStringArray(
						R.array.countries);
		String[] urlList = preferences.getResources()
				.getStringArray(
						R.array.country_urls);
		// lx tracks the position in urlList so that the country name at the same index in
		// countries is logged. A value missing from the list logs nothing.
		int lx = 0;
		for (String url : urlList) {
			if (newContent.equals(url)) {
				if (TvGuideSettings.isEnabled())
					Analytics.logEvent(countryList[lx]);
				break;
			}
			lx++;
		}
		return true;
	}
}
