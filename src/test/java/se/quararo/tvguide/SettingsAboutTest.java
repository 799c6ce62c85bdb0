/*
 * Robolectric tests for the settings screen's country choice, the about dialog with its version
 * check and market link, the upgrade prompt schedule and the backup agent's setup. All tests share
 * the application's default preferences through prefs, so values written in one step carry into
 * later activity starts. Dialog checks count the cumulative list of shown dialogs through shown(),
 * and button() finds dialog buttons by their label. Tests that configure a GuideFixture stop its
 * server before ending.
 */
package se.quararo.tvguide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class SettingsAboutTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	/**
	 * Counts every dialog of the given type shown since the last ShadowDialog.reset(), so repeated
	 * showings add up rather than replace each other.
	 */
	private static long shown(Class<?> type) {
		return ShadowDialog.getShownDialogs().stream().filter(type::isInstance).count();
	}

	/**
	 * Depth-first search of the view tree for the first Button whose text exactly equals text;
	 * returns null when none matches.
	 */
	private static Button button(View view, String text) {
		if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
			return (Button) view;
		}
		// The instanceof test sits in the loop condition, so a leaf view that is not a group skips
		// the loop and falls through to null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Button found = button(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void choosingACountryStoresItsUrlAndNowOnDropsTheOldChannels() throws Exception {
		GuideFixture guide = new GuideFixture();
		guide.configure(app, "alpha.example");
		ActivityController<NowOn> controller = Robolectric.buildActivity(NowOn.class);
		NowOn nowOn = GuideDataTest.startNowOn(controller);
		assertEquals(3, nowOn.dataSource.getChannels().size());
		// The settings activity is not started directly; it is built from the intent this menu
		// click is expected to start.
		shadowOf(nowOn).clickMenuItem(Menu.FIRST + 2);
		EditPreferences settings = Robolectric.buildActivity(EditPreferences.class,
				shadowOf(nowOn).getNextStartedActivity()).setup().get();
		ListPreference country = (ListPreference) settings.findPreference("country_url");
		assertArrayEquals(app.getResources().getStringArray(R.array.countries), country.getEntries());
		assertArrayEquals(app.getResources().getStringArray(R.array.country_urls), country.getEntryValues());

		// What the list dialog does with the second entry.
		String norway = country.getEntryValues()[1].toString();
		// The value is stored only when the change listener accepts it, as the list dialog would
		// do; the assertions then expect the stored URL and an analytics log ending with "Norway".
		if (country.getOnPreferenceChangeListener().onPreferenceChange(country, norway)) {
			country.setValue(norway);
		}
		assertEquals("http://tvdata.example/no/", prefs.getString("country_url", null));
		assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(item -> item.msg.endsWith("Norway")));

		// A full stop and restart is what should make NowOn notice the changed country, empty its
		// channels and reset the favourites to an empty string.
		controller.pause().stop().restart().start();
		assertTrue(nowOn.dataSource.getChannels().isEmpty());
		assertEquals("", prefs.getString("FAVORITE_CHANNELS", null));
		// With no country_url left, the next restart is expected to show the configure message in
		// the list's empty view.
		prefs.edit().remove("country_url").commit();
		controller.pause().stop().restart().start();
		assertEquals(app.getString(R.string.MsgConfigure),
				((TextView) nowOn.findViewById(android.R.id.empty)).getText().toString());
		guide.server.stop();
	}

	@Test
	public void aboutShowsVersionAndPageAndOpensTheMarket() throws Exception {
		GuideFixture guide = new GuideFixture();
		guide.configure(app, "alpha.example");
		// A stored last_version of 0.9, unlike the current 1.0, should make the first start show
		// the about dialog once and store 1.0.
		prefs.edit().putString("last_version", "0.9").commit();
		NowOn nowOn = GuideDataTest.startNowOn(Robolectric.buildActivity(NowOn.class));
		assertEquals(1, shown(AboutDialog.class));
		assertEquals("1.0", prefs.getString("last_version", null));
		// The count stays 1 after this second start only if the dialog was not shown again,
		// because shown() is cumulative.
		GuideDataTest.startNowOn(Robolectric.buildActivity(NowOn.class));
		assertEquals(1, shown(AboutDialog.class));
		guide.server.stop();

		shadowOf(nowOn).clickMenuItem(Menu.FIRST + 6);
		Dialog about = ShadowDialog.getLatestDialog();
		assertEquals("TV Guide 1.0", ((TextView) about.findViewById(R.id.about_title)).getText().toString());
		assertEquals("file:///android_asset/about/about.htm",
				shadowOf((WebView) about.findViewById(R.id.about_webview)).getLastLoadedUrl());
		about.findViewById(R.id.about_buypro_button).performClick();
		Intent market = shadowOf(nowOn).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://search?q=pname:se.quararo.tvguidepro", market.getDataString());
		// From here, starting an intent no activity resolves fails, so the second click should
		// take the toast path.
		shadowOf(app).checkActivities(true);
		about.findViewById(R.id.about_buypro_button).performClick();
		assertEquals("Android Market not installed!", ShadowToast.getTextOfLatestToast());
		about.findViewById(R.id.about_ok_button).performClick();
		assertFalse(about.isShowing());
	}

	@Test
	public void upgradePromptOnThirdStartAndEverySeventhAfter() {
		for (int start = 1; start <= 17; start++) {
			ActivityController<NowOn> controller = Robolectric.buildActivity(NowOn.class).setup();
			controller.pause().stop().restart().start().resume();
			// The prompt is expected on starts 3, 10 and 17: the third, then every seventh after
			// it.
			boolean due = start == 3 || start == 10 || start == 17;
			assertEquals("start " + start, due ? 1 : 0, shown(UpgradeDialog.class));
			if (due) {
				Dialog prompt = ShadowDialog.getLatestDialog();
				button(prompt.getWindow().getDecorView(), "Keep the Ads").performClick();
				assertFalse(prompt.isShowing());
			}
			// Clearing the shown dialogs lets each pass of the loop be judged on its own start.
			ShadowDialog.reset();
			controller.pause().stop().destroy();
		}
		// The test relies on a stored count of 2 making the next start show the prompt.
		prefs.edit().putInt("app_usage_counter", 2).commit();
		NowOn nowOn = Robolectric.buildActivity(NowOn.class).setup().get();
		button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Go PRO").performClick();
		Intent market = shadowOf(nowOn).getNextStartedActivity();
		// Skips intents that name a component, so only the implicit market intent is checked.
		while (market.getComponent() != null) {
			market = shadowOf(nowOn).getNextStartedActivity();
		}
		assertEquals("market://search?q=pname:se.quararo.tvguidepro", market.getDataString());
	}

	@Test
	public void backupAgentBacksUpTheDefaultPreferences() throws Exception {
		assertEquals(MyBackupPro.class.getName(),
				app.getPackageManager().getApplicationInfo(app.getPackageName(), 0).backupAgentName);
		MyBackupPro agent = new MyBackupPro();
		// attach is reached through reflection, and onCreate must follow it so the agent registers
		// its helpers.
		ReflectionHelpers.callInstanceMethod(agent, "attach", ClassParameter.from(Context.class, app));
		agent.onCreate();
		// Reads the dispatcher's internal helper map and expects a "prefs" helper whose only group
		// is the default preferences file.
		Map<String, ?> helpers = ReflectionHelpers.getField(agent.getDispatcher(), "mHelpers");
		SharedPreferencesBackupHelper helper = (SharedPreferencesBackupHelper) helpers.get("prefs");
		assertArrayEquals(new String[] { PreferenceManager.getDefaultSharedPreferencesName(app) },
				ReflectionHelpers.getField(helper, "mPrefGroups"));
	}
}
