/*
 * Lists all channels with favourite checkboxes so the user can toggle them one at a time or all at
 * once. Each time the activity starts, this class's own run method fetches channels on a
 * background thread from the shared TvDataMaintainer and copies them into a new ChannelList. The
 * thread reports back through FavouritesHandler, with message 20 and that list on success, which
 * the handler puts into the ChannelList behind the ChannelAdapter, or 21 with the error text on
 * failure. The reload menu item clears the file and icon caches and forces a fresh load.
 */
package se.quararo.tvguide;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.analytics.agent.Analytics;

import java.util.Collection;
import java.util.Collections;

public class FavouritesDlg extends ListActivity
        implements Runnable
{
    ChannelAdapter adapter;
    ProgressDialog progressDialog;
    ChannelList channels = new ChannelList();
    TvDataMaintainer channelStore = null;
    private IconHolder iconHolder = null;
    /**
     * Written on the UI thread before the loader thread starts, then read and reset by run.
     */
    private Boolean forceReload = false;
    private Handler handler = new FavouritesHandler(this);

    /**
     * The field is set before thr.start(), so run always sees this call's value. The progress
     * dialog can be cancelled, and FavouritesCancelListener handles that.
     */
    private void loadChannels(Boolean forceReload)
    {
        Thread thr = new Thread(this);
        progressDialog = ProgressDialog.show(this, null, getString(R.string.progress_loading_channels), true, true);
        progressDialog.setOnCancelListener(new FavouritesCancelListener(this));
        this.forceReload = forceReload;
        thr.start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppLog.log("[FavoList]", "onCreate");

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.favourites);

        channelStore = TvDataRegistryHolder.instance.getTvDataMaintainer();
        iconHolder = TvDataRegistryHolder.instance.getIconHolder();
        channels.clear();
        // The adapter is bound to the channels object itself, so FavouritesHandler refills that same
        // list rather than replacing it.
        adapter = new ChannelAdapter(this, channels, iconHolder);
        setListAdapter(adapter);

        Button btnDone = (Button)findViewById(R.id.btnSaveFavo);
        if (btnDone != null)
        {
            btnDone.setOnClickListener(new FavouritesSaveListener(this));
        }
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuItem menuItem = menu.add(Menu.NONE, 3, Menu.NONE, getString(R.string.menu_reload));
        menuItem.setIcon(R.drawable.update);
        menuItem.setAlphabeticShortcut('r');
        menuItem = menu.add(Menu.NONE, 4, Menu.NONE, getString(R.string.menu_check_all));
        menuItem.setIcon(R.drawable.full);
        menuItem.setAlphabeticShortcut('c');
        menuItem = menu.add(Menu.NONE, 5, Menu.NONE, getString(R.string.menu_uncheck_all));
        menuItem.setIcon(R.drawable.empty);
        menuItem.setAlphabeticShortcut('u');
        return super.onCreateOptionsMenu(menu);
    }

    public void onDestroy()
    {
        AppLog.log("[FavoList]", "onDestroy");
        super.onDestroy();
    }

    public void onListItemClick(ListView l, View v, int position, long id)
    {
        AppLog.log("[FavoList]", "Item " + Integer.toString(position) + " clicked");
        Channel netChan = (Channel)l.getItemAtPosition(position);
        // Flips the favourite flag on the list's Channel, one of the clones added in run, then
        // redraws the list.
        netChan.setFavorite(!netChan.getFavorite());
        adapter.notifyDataSetChanged();
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        int menuItem = item.getItemId();
        boolean r = true;
        switch (menuItem)
        {
            case 3:
                loadChannels(true);
                break;
            case 4:
                for (int i = 0; i < channels.size(); i++)
                {
                    channels.get(i).setFavorite(true);
                }
                adapter.notifyDataSetChanged();
                r = true;
                break;
            case 5:
                for (int i = 0; i < channels.size(); i++)
                {
                    channels.get(i).setFavorite(false);
                }
                adapter.notifyDataSetChanged();
                r = true;
                break;
            default:
                r = super.onOptionsItemSelected(item);
        }
        return r;
    }

    public void onResume()
    {
        AppLog.log("[FavoList]", "onResume");

        super.onResume();
    }

    public void onStart()
    {
        AppLog.log("[FavoList]", "onStart");
        super.onStart();

        if (TvGuideSettings.isEnabled())
        {
            Analytics.startSession(this, "YOUR_ANALYTICS_API_KEY");
        }

        // Runs on every start, so coming back to this screen rebuilds the list from the store.
        // When the store returns channels, this discards flags set on the previous clones.
        loadChannels(false);
    }

    public void onStop()
    {
        super.onStop();

        if (TvGuideSettings.isEnabled())
        {
            Analytics.endSession(this);
        }

        AppLog.log("[FavoList]", "onStop");
    }

    public void run() {
        try
        {
            ChannelKeyMap netChannels = channelStore.getChannels();
            // Loads only when a reload is forced or the store has no channels; otherwise the
            // existing map is reused.
            if ((forceReload) || (netChannels == null) || (netChannels.size() == 0))
            {
                try
                {
                    // A forced reload resets the flag and clears both caches, then throws to jump
                    // to the catch below, which loads with loadChannels(true).
                    if (forceReload)
                    {
                        AppLog.log("[FavoList]", "Clear cache and load again...");
                        forceReload = false;
                        FileCache.clearCache();
                        iconHolder.clearCache();// Here we clear the cache

                        throw new Exception();
                    }
                    // A normal load uses loadChannels(false); if it throws, the catch retries with
                    // loadChannels(true).
                    channelStore.loadChannels(false);
                }
                catch (Exception e)
                {
                    channelStore.loadChannels(true);
                }

                netChannels = channelStore.getChannels();
            }
            ChannelList loaded = null;
            if ((netChannels != null) && (netChannels.size() > 0))
            {
                loaded = new ChannelList();
                Collection<Channel> listOfChannels = netChannels.values();
                for (Channel chan : listOfChannels)
                {
                    // The list holds the objects returned by chan.clone(), not the map's own
                    // Channel objects, and is then sorted by Channel's natural order.
                    Channel copyOfChan = (Channel)chan.clone();
                    loaded.add(copyOfChan);
                }
                Collections.sort(loaded);
            }
            // Message 20 is sent even when no channels were found, so the handler sees success
            // with the list unchanged. It carries the new list, which the handler puts in place on
            // the UI thread.
            Message viewMessage = handler.obtainMessage(20, loaded);
            viewMessage.sendToTarget();
        }
        catch (Throwable e)
        {
            e.printStackTrace();

            // Catching Throwable also reports Errors, such as running out of memory, to the
            // handler as message 21 with the toString text.
            Message viewMessage = handler.obtainMessage(21, e.toString());
            viewMessage.sendToTarget();
        }
    }
}
