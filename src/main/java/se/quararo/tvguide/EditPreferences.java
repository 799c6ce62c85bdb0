/*
 * Shows the preference screen from the preferences XML and attaches a CountryChangeListener to the
 * country_url entry. Analytics sessions are opened in onStart and closed in onStop, only while
 * TvGuideSettings enables them.
 */
package se.quararo.tvguide;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.analytics.agent.Analytics;

public class EditPreferences extends PreferenceActivity
{
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState); 
        addPreferencesFromResource(R.xml.preferences);

        // findPreference returns null if the XML has no country_url key, and the next line would
        // then fail.
        Preference pref1 = findPreference("country_url");
        CountryChangeListener listener = new CountryChangeListener(this);
        pref1.setOnPreferenceChangeListener(listener);
    }

    public void onStart()
    {
        super.onStart();

        if (TvGuideSettings.isEnabled())
        {
            Analytics.startSession(this, "YOUR_ANALYTICS_API_KEY");
        }
    }
    
    public  void onStop()
    {
        super.onStop();
        
        if (TvGuideSettings.isEnabled())
        {
            Analytics.endSession(this);
        }
    }
}
