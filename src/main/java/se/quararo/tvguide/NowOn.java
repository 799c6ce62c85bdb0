/*
 * Shows what is on the favourite channels now and next, in one of two modes. In viewMode 1 it is
 * one time-sorted list of programmes, through programAdapter over programs. In viewMode 2 it is
 * one row per channel with up to three upcoming programmes, through channelAdapter over
 * channelRows. onResume starts a background load when dataLoaded is false and otherwise rebuilds
 * both lists from schedules, the same map registered as the registry's programme info map. The
 * loader thread reports progress through messageHandler with status codes 1, 12, 11 and 10, and
 * posts a NowOnUpdater carrying maps it built itself; adapter must be set before any list is
 * rebuilt or notified.
 */
package se.quararo.tvguide;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.Analytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class NowOn extends ListActivity implements Runnable {

	private AdView adView;
	Thread loadThread = null;
	/**
	 * False makes the next onResume clear the screen and start a load; onActivityResult clears it
	 * after favourites change, and onStart clears it when the data source has no channels.
	 */
	private Boolean dataLoaded = false;
	/**
	 * Set when a row opens the schedule screen so the next onResume keeps the list where it was
	 * instead of jumping to the programme on air; onResume clears it again.
	 */
	private boolean skipSelection = false;
	private Button favouriteButton = null;
	ChannelKeyMap channels = new ChannelKeyMap();
	ChannelMap schedules = new ChannelMap();

	/**
	 * Flat list for view mode 1: every programme of the favourites that has not ended, sorted by
	 * rebuildLists.
	 */
	ProgrammeList programs = new ProgrammeList();

	/**
	 * One row per favourite channel that has a schedule, for view mode 2.
	 */
	private ArrayList<ProgramItem> channelRows = new ArrayList<ProgramItem>();

	ArrayAdapter adapter = null;

	private ProgrammeAdapter programAdapter = null;
	private ProgramAdapter channelAdapter = null;
	/**
	 * 1 shows the flat programme list, 2 the per-channel rows; onCreate overwrites this from
	 * settings before the first switchView.
	 */
	private int viewMode = 1;

	ChannelList favourites = new ChannelList();
	ProgressDialog progressDialog = null;
	TvDataMaintainer dataSource = null;

	/**
	 * Lets the settings screen open by itself at most once per activity instance when no country
	 * URL is set; after that it also holds back the about dialog in onResume.
	 */
	private Boolean configPrompted = false;
	long loadStartTime = 0;
	long lastRequestTime = 0;

	private Handler messageHandler = new NowOnHandler(this);

	/**
	 * Only acts in view mode 1. It selects the first programme on air now, meaning start at or
	 * before now and stop after it. Example: with 20:00–21:00 and 21:00–22:00 at 21:30, the first
	 * fails on stop, n becomes 1 and position 1 is selected. If nothing is on air the selection is
	 * left as it was.
	 */
	final void selectCurrentProgram() {
		int n = 0;

		if (viewMode == 1) {

			Date dt = new Date();

			for (Programme prog: programs) {
				if (prog != null) {

					if (prog.getStart().compareTo(dt) <= 0
							&& prog.getStop().after(dt)) {

						
						this.setSelection(n);
						AppLog.log("[NowOn]", "Set selection "
								+ Integer.toString(n));
						break;

					}
				}

				// n also counts null entries, so it stays equal to the list position.
				++n;

			}
		}
	}

	private void sendStatus(int messageId, String text) {
		// The message carries messageId as its what code and text as its object; sendToTarget
		// queues it on messageHandler, which is how the loader thread reports instead of touching
		// views itself.
		Message message = messageHandler.obtainMessage(messageId, text);
		message.sendToTarget();
	}

	/**
	 * With true, flips between the two modes; with false, only reapplies the current one, as
	 * onCreate does once after reading the default view from settings.
	 */
	private void switchView(Boolean switchView) {

		if (switchView) {

			viewMode = viewMode == 1 ? 2 : 1;
		}

		// The adapter must be set before rebuildLists(), which calls notifyDataSetChanged on
		// it.
		adapter = viewMode == 2 ? channelAdapter : programAdapter;

		
		setListAdapter(adapter);
		rebuildLists();
		selectCurrentProgram();

	}

	/**
	 * Each call starts a new thread while the previous one may still be running; only the newest
	 * thread's result is shown. Always returns true.
	 */
	private Boolean loadData() {
		loadStartTime = System.currentTimeMillis();
		loadThread = new Thread(this);
		// Emptying the shown lists before the thread starts keeps the old rows off screen while
		// loading.
		programs.clear();

		channelRows.clear();
		adapter.notifyDataSetChanged();

		// The dialog is indeterminate and cancellable; cancelling goes to NowOnCancelListener.
		progressDialog = ProgressDialog.show(NowOn.this, null, getString(
	                R.string.progress_loading_program_data), true, true);
		
		progressDialog.setOnCancelListener(new NowOnCancelListener(this));
		loadThread.start();

		return true;
	}

	/**
	 * Clears and refills programs and channelRows from schedules for the favourites only, skipping
	 * channels with no schedule, and notifies the adapter. Runs on the main thread.
	 */
	void rebuildLists() {
		Date now = new Date();
		programs.clear();

		channelRows.clear();

		for (Channel channel: favourites) {
			ProgrammeList dailyPrograms = schedules
					.get(channel.channelKey);

			if (dailyPrograms != null) {

				ProgramItem ri = new ProgramItem(channelAdapter);
				ri.channelId = channel.getChannelKey();
				ri.channelName = channel.getName();

				int i = 0;

				for (Programme program : dailyPrograms) {

					// Skips programmes that have already ended. Example at 21:30: 20:00–21:00 is
					// skipped, while 21:00–22:00 and 22:00–23:00 are kept.
					if (program.getStart().getTime() < now.getTime()
							&& program.getStop().getTime() < now.getTime()) {
						continue;
					}

					programs.add(program);

					// The row keeps the first three kept programmes in schedule order; later ones
					// only go to the flat list.
					if (i < 3) {
						ri.programs[i] = program;
						i++;
					}
				}

				channelRows.add(ri);
			}

		}

		// Each list is sorted by its elements' natural order; favourites is reordered in place as
		// well.
		Collections.sort(programs);
		Collections.sort(channelRows);
		Collections.sort(favourites);

		adapter.notifyDataSetChanged();
	}

	 protected void onActivityResult(int requestCode, int resultCode, Intent
	            data) {
	        switch (requestCode) {
	            case 13982: // favourites dialog
	                if (resultCode == RESULT_OK) {
	                    AppLog.log("[NowOn]", "onActivityResult -> LoadNowOnData");
	                    // 13982 is the request code used when the favourites screen is opened from
	                    // the options menu. The result arrives before onResume, so clearing
	                    // dataLoaded here makes that onResume reload.
	                    dataLoaded = false;
	                }
	                break;

	        }
	  } 
	
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppLog.log("[NowOn]", "onCreate");

		setContentView(R.layout.now_on);

		adView = (AdView) findViewById(R.id.adView);
		adView.loadAd(new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build());

		favouriteButton = (Button) findViewById(R.id.WhatsOnFavoriteButton);
		favouriteButton.setOnClickListener(new FavouritesButtonListener(this));

		TvGuideSettings settings = TvGuideSettings.getInstance();
		settings.initialize(getBaseContext(), false);
		settings.loadPreferences();

		// The data source and the schedules map go into the shared registry, where
		// TvScheduleActivity reads them. The icon holder must exist before the adapters, which
		// take it.
		dataSource = new TvDataMaintainer(getBaseContext());
		TvDataRegistry registry = TvDataRegistryHolder.instance;
		registry.setTvDataMaintainer(dataSource);
		registry.setProgramInfoMap(schedules);
		registry.setFileCache(new FileCache());
		registry.setIconHolder(new IconHolder(registry.getFileCache()));

		programAdapter = new ProgrammeAdapter(this, channels, programs,
				registry.getIconHolder());

		channelAdapter = new ProgramAdapter(this, channels, channelRows,
				registry.getIconHolder());

		// Preferences are loaded above first, so the stored default view picks the starting mode.
		viewMode = settings.isNowOnDefaultView() ? 1 : 2;
		
		AppLog.log("[NowOn]", "Default view mode: " + viewMode);

		// Sets adapter before onResume, which notifies it.
		switchView(false);

		registerForContextMenu(getListView());
		UpgradeDialog.incrementUsageCounter(getBaseContext());
		
		getListView().setVerticalScrollBarEnabled(false);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AppLog.log("[NowOn]", "Context menu");

		AdapterView.AdapterContextMenuInfo info;

		// Menu infos of another type give no detail screen.
		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			return;
		}

		// In channel view the first remaining programme of the row is shown. It is null when
		// every programme of that channel has ended, and then nothing is shown.
		Programme programInfo;
		if (viewMode == 2) {
			programInfo = channelRows.get(info.position).programs[0];
		} else {
			programInfo = programs.get(info.position);
		}
		if (programInfo == null) {
			return;
		}

		Channel channelInfo = channels.get(programInfo.getChannelId());

        Intent intent = new Intent(this, DetailedProgInfoActivity.class);
        intent.putExtra("ChannelInfo", channelInfo);
        intent.putExtra("ProgramInfo", programInfo);
        startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.i("NowON", "onCreateOptionsMenu");

		// Create and add new menu items.
		MenuItem item = menu.add(Menu.NONE, Menu.FIRST + 3, Menu.NONE,
				getString(R.string.menu_favorites));
		item.setIcon(R.drawable.favorites);

		item = menu.add(Menu.NONE, Menu.FIRST + 7, Menu.NONE,
				getString(R.string.menu_now_and_soon));
		item.setIcon(android.R.drawable.ic_menu_recent_history);

		item = menu.add(Menu.NONE, Menu.FIRST + 2, Menu.NONE,
				getString(R.string.menu_settings));
		item.setIcon(R.drawable.settings);

		item = menu.add(Menu.NONE, Menu.FIRST + 6, Menu.NONE,
				getString(R.string.menu_about));
		item.setIcon(R.drawable.info);

		item = menu.add(Menu.NONE, Menu.FIRST + 5, Menu.NONE,
				getString(R.string.menu_reload));
		item.setIcon(R.drawable.update);

		item = menu.add(Menu.NONE, Menu.FIRST + 4, Menu.NONE,
				getString(R.string.menu_exit));
		item.setIcon(R.drawable.close);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppLog.log("[NowOn]", "onDestroy");

		// Stops the icon holder the registry currently holds.
		TvDataRegistryHolder.instance.getIconHolder().stop();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {

		AppLog.log("[NowOn]", "Item " + Integer.toString(position) + " clicked");
		String channelId;
		Date startTime;

		// In channel view the row's first remaining programme gives the start time. It is null
		// when the channel has nothing left, and TvScheduleActivity then shows an error and
		// closes.
		if (viewMode == 2) {
			channelId = channelRows.get(position).channelId;
			Programme programInfo = channelRows.get(position).programs[0];

			startTime = programInfo != null ? programInfo.start : null;
		} else {
			channelId = programs.get(position).getChannelId();
			startTime = programs.get(position).start;
		}

		Intent intent = new Intent(this, TvScheduleActivity.class);
		intent.putExtra("ChannelId", channelId);
		intent.putExtra("StartTime", startTime);

		// Set before starting so the onResume on return keeps the scroll position.
		skipSelection = true;
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case Menu.FIRST + 2:
			startActivity(new Intent(this, EditPreferences.class));
			return true;
		case Menu.FIRST + 3:
            String countryUrl = TvGuideSettings.getInstance().getCountryUrl();

            // Favourites can only be chosen once a country URL is set; otherwise a toast asks for
            // configuration. The result comes back to onActivityResult under 13982.
            if (countryUrl != null && countryUrl.length() > 0) {
                Intent intent = new Intent(this, FavouritesDlg.class);
                Channel info = new Channel();
                info.setChannelKey("Kalle.Anka.se");
                intent.putExtra("TvDataMainter", info);
                this.startActivityForResult(intent, 13982);
            } else {
                Context context = getBaseContext();
                Toast toast = Toast.makeText(context, R.string.MsgConfigureToast, Toast.LENGTH_LONG);
                toast.show();
            }

			break;

		case Menu.FIRST + 4:
			this.finish();
			break;

		case Menu.FIRST + 5:
			loadData();
			break;

		case Menu.FIRST + 6:
			AboutDialog dlg = new AboutDialog(this);
			dlg.show();
			break;

		case Menu.FIRST + 7:
			switchView(true);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		AppLog.log("[NowOn]", "onPause");
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Log.i("NowON", "onPrepareOptionsMenu");

        // The toggle item's title and icon follow viewMode, so they are refreshed each time the
        // menu opens; in mode 1 it keeps the text it was created with.
        MenuItem item = menu.findItem(Menu.FIRST + 7);
        if (item != null) {
            String display_msg = viewMode == 1 ? getString(R.string
                    .menu_now_and_soon) : getString(R.string.menu_nowon);
            int icon = viewMode == 1
                    ? android.R.drawable.ic_menu_recent_history
                    : android.R.drawable.ic_menu_view;
            item.setTitle(display_msg);
			item.setIcon(icon);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		AppLog.log("[NowOn]", "onRestart");

	}

	@Override
	public void onResume() {
		super.onResume();
		AppLog.log("[NowOn]", "onResume");
		Date now = new Date();

		if (!dataLoaded) {
			AppLog.log("[NowOn]", "Initialize...");
			favourites.clear();
			programs.clear();

			channelRows.clear();
			adapter.notifyDataSetChanged();

			String countryUrl = TvGuideSettings.getInstance().getCountryUrl();

			// The load starts only when a country URL is configured, and dataLoaded becomes true
			// only then, so without one every resume clears the screen again.
			if (countryUrl != null && countryUrl.length() > 0) {
				loadData();
				dataLoaded = true;
			}
		} else {
			// Rebuilding on each resume drops programmes that ended while the activity was away.
			rebuildLists();
			if (!skipSelection) {
				selectCurrentProgram();
			}
			// skipSelection holds for one resume only.
			skipSelection = false;
		}

		TextView textView = (TextView) findViewById(R.id.WhatsOnTtitle);
		// SimpleDateFormat uses the default locale. "EEEE" gives the full weekday name and "d MMM,
		// yyyy" gives day, short month and four-digit year.
		DateFormat formatter = new SimpleDateFormat("EEEE");
		String s = formatter.format(now);
		textView.setText(s);

		textView = (TextView) findViewById(R.id.WhatsOnTimeDate);
		formatter = new SimpleDateFormat("d MMM, yyyy");
		s = formatter.format(now);
		textView.setText(s);

		// The about dialog shows when the settings report a changed version, but not once this
		// instance has given its configuration prompt.
		if (!configPrompted && TvGuideSettings.getInstance().checkVersionChanged()) {
			AboutDialog dlg = new AboutDialog(this);
			dlg.show();

		}

	}

	@Override
	public void onStart() {
		super.onStart();

		if (TvGuideSettings.isEnabled())
		{
			Analytics.startSession(this, "YOUR_ANALYTICS_API_KEY");
		}

		AppLog.log("[NowOn]", "onStart");

		// Preferences are reloaded on every start, so changes made in the settings screen reach
		// the data source and the description limit before onResume.
		TvGuideSettings.getInstance().loadPreferences();
		dataSource.refreshSettings();

		// Only the flat-list adapter takes the description limit, and only when mode 1 is active
		// at start.
		if (viewMode == 1) {
			programAdapter.setDescriptionLimit(TvGuideSettings.getInstance()
					.getMaxDescriptionLength());
		}

		TextView emptyText = (TextView) findViewById(android.R.id.empty);
		String countryUrl = TvGuideSettings.getInstance().getCountryUrl();

		if (countryUrl != null && countryUrl.length() > 0) {
			emptyText.setText(R.string.MsgSelectFavorites);
		} else {
			emptyText.setText(R.string.MsgConfigure);

			// The settings screen opens by itself once per activity instance; later starts only
			// show the configure text in the empty view.
			if (!configPrompted) {
				startActivity(new Intent(this, EditPreferences.class));
				configPrompted = true;

				Context context = getBaseContext();
				Toast toast = Toast.makeText(context, R.string.MsgConfigureToast, Toast.LENGTH_LONG);
				toast.show();
			}
		}

		// onStart runs before onResume, so clearing dataLoaded here when the data source has no
		// channels makes the following onResume reload.
		if (dataLoaded && dataSource.getChannels().isEmpty()) {
			dataLoaded = false;
		}

		UpgradeDialog dialog = new UpgradeDialog(this);
		Boolean shown = dialog.maybeShowPrompt();

		if (TvGuideSettings.isEnabled() && shown) {
			Analytics.logEvent("Show upgrade dialog");
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		if (TvGuideSettings.isEnabled())
		{
			Analytics.endSession(this);
		}

		AppLog.log("[NowOn]", "onStop");

	}

	/**
	 * Loader thread body. It fills only its own maps and lists, which NowOnUpdater hands to the
	 * shown ones on the main thread. Every failure is turned into a status 10 message carrying the
	 * error text, so the handler always gets either 11 or 10 at the end.
	 */
	public void run() {
		try {
			sendStatus(1, getString(R.string.progress_loading_channels));

			// Channels are loaded only when none are held yet; any failure there is reported as
			// the select-favourites message instead of the original error.
			if (dataSource.getChannels() == null
					|| dataSource.getChannels().isEmpty()) {
				try {
					dataSource.loadChannels(false);
				} catch (Exception e) {
                    throw new Exception(getString(R.string.message_select_favorites));
				}
			}

			// Interruption is checked between the slow steps by reading loadThread, the thread
			// most recently started.
			if (loadThread.isInterrupted()) {
				throw new Exception(getString(R.string.message_loading_interupted));
			}

			sendStatus(1, getString(R.string.progress_loading_program_data));

			ChannelMap loadedSchedules = new ChannelMap();

			Date now = new Date();

			// Get the channel information.
			ChannelKeyMap channelList = dataSource.getChannels();

			if (loadThread.isInterrupted()) {
				throw new Exception(getString(R.string.message_loading_interupted));
			}

			if (channelList == null || channelList.isEmpty()) {
                throw new Exception(getString(R.string.message_select_favorites));
			}

			Boolean missingChannels = false;
			int n = 0;
			ChannelList loadedFavourites = new ChannelList();

			for (Channel channel : channelList.values()) {

				// Only favourite channels are loaded; null entries are skipped.
				if (channel == null || !channel.getFavorite())
					continue;

				sendStatus(1, getString(R.string.message_loading, channel.name));
				ProgrammeList list = dataSource.loadProgramData(channel, now);

				if (loadThread.isInterrupted()) {
					throw new Exception(getString(R.string.message_loading_interupted));
				}

				// A channel without data is reported with status 12 and left out, and loading goes
				// on with the others.
				if (list == null) {
					missingChannels = true;
					sendStatus(12, getString(R.string.message_could_not_load, channel.name));

					continue;
				} else {

					loadedFavourites.add(channel);
					loadedSchedules.put(channel.getChannelKey(), list);

					++n;
				}
			}

			// The updater is posted before the count check, so even an empty result replaces what
			// is shown. Example: three favourites with one failing give n = 2 and status 11. If
			// all three fail, n is 0 with missingChannels true, and the first message goes out as
			// status 10.
			messageHandler.post(new NowOnUpdater(this, channelList, loadedFavourites, loadedSchedules));

			if (n == 0) {
				if (missingChannels) {
					throw new Exception(
							"No valid channels found.Check your favorite settings and try to do a reload...");
				} else {
					throw new Exception(
							"No favorites channels found. Check your favorite settings...");
				}
			}

			sendStatus(11, "");

		} catch (Exception e) {
			sendStatus(10, e.getMessage());
		} catch (Throwable e) {
			// Throwables that are not exceptions send their toString, which names their class.
			e.printStackTrace();
			sendStatus(10, e.toString());
		}
	}
}
