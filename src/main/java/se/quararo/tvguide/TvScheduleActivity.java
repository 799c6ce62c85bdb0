/*
 * Shows the whole stored schedule of one channel, read from the registry's programme info map,
 * with the channel's name, icon and today's date above it. The channel id and start time come from
 * the launching intent or, after recreation, from the saved state; onSaveInstanceState writes them
 * back under the same keys. onStart fills the list and onResume then scrolls to the programme
 * running at the start time, so the list is in place before the selection is made.
 */
package se.quararo.tvguide;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.Analytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TvScheduleActivity extends ListActivity {
	

    private AdView adView;
	private ScheduleAdapter adapter = null;
	private ProgrammeList programs = new  ProgrammeList();
	private TvDataMaintainer dataSource = null;
	private TextView dayOfWeekView = null;
	private TextView channelNameView = null;
	private TextView timeDateView = null;
	private ImageView channelIconView = null;
	private String channelId = null;
	private Date startTime = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabloid);

        // Ads load only outside offline mode; otherwise adView stays null.
        if (!TvGuideSettings.getInstance().getOfflineMode()) {

			adView = (AdView) findViewById(R.id.adView);
			adView.loadAd(new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build());
		}

        adapter = new ScheduleAdapter(this, programs);
        setListAdapter(adapter);
        
        if (savedInstanceState != null) {
	        channelId = savedInstanceState.getString("ChannelId");
	        startTime = (Date) savedInstanceState.getSerializable("StartTime");
        } else {
            Intent intent = getIntent();
            channelId = intent.getStringExtra("ChannelId");
            startTime = (Date) intent.getSerializableExtra("StartTime");
        }
        
        // Without both values the screen cannot be built. Finishing in onCreate skips onStart and
        // onResume, so their lookups of channelId never run.
        if (channelId == null || startTime == null
        		) {
  			Toast.makeText(this, "Channel error: " + channelId, Toast.LENGTH_SHORT).show();
			finish();
        }
        
		channelIconView =  (ImageView) findViewById(R.id.TabChannelIcon);
		dayOfWeekView =  (TextView) findViewById(R.id.TabDayOfWeek);
		channelNameView =  (TextView) findViewById(R.id.TabChannelName);
		timeDateView =  (TextView) findViewById(R.id.TabTimeDate);
	
    	dataSource = TvDataRegistryHolder.instance.getTvDataMaintainer();
    }
    
	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
		Programme programInfo = programs.get(position);
		// The channel details come from the data source's channel map, keyed by the id this screen
		// was opened with.
		Channel channelInfo = dataSource.getChannels().get(channelId);
		
        Intent intent = new Intent(this, DetailedProgInfoActivity.class);
        intent.putExtra("ChannelInfo", channelInfo);
        intent.putExtra("ProgramInfo", programInfo);
        startActivity(intent);
	}
    
	@Override
    public void onPause() {
    	super.onPause();
    	
    }

    @Override
	public void onResume() {
        super.onResume();
        // Selects the first programme whose start is at or before startDate and whose stop is
        // after it; n also counts null entries so it matches the list position. Example: opened
        // with start 21:00 on a list of 20:00–21:00 and 21:00–22:00, the first fails because its
        // stop is not after 21:00, so position 1 is selected.
        Date startDate = startTime == null ? new Date() : startTime;
        int n = 0;
        
		for (Programme prog: programs) {
			if (prog != null) {
				if (prog.getStart().compareTo(startDate) <= 0 &&
        				(prog.getStop().after(startDate))) {
					
					setSelection(n);
	                               
	                AppLog.log("[TabloidActivity]",
	                            "Set selection " + Integer.toString(n));
	                break;
	        	}
			}
			
			n++;
        }
		
		getWindow().setTitle("TV Schedule");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("ChannelId", channelId);
        // Saved under the keys onCreate reads back when the activity is recreated.
        savedInstanceState.putSerializable("StartTime", startTime);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        
        if (TvGuideSettings.isEnabled())
		{
			Analytics.startSession(this, "YOUR_ANALYTICS_API_KEY");
		}
        
        Channel channelInfo = dataSource.getChannels().get(channelId);
        IconHolder iconHolder = TvDataRegistryHolder.instance.getIconHolder();
        channelNameView.setText(channelInfo.getName());
   		try {
   		    // The returned key is stored on the view under id_iconholder_update_key. Any failure
   		    // while loading is only printed, and the rest of the screen still fills.
   		    String i_key = iconHolder.loadIcon(
                    channelInfo.getIconUrl(),channelInfo.getChannelKey(),
                    channelIconView);
            channelIconView.setTag(R.id.id_iconholder_update_key, i_key);
   		} catch (Exception e) {
   			e.printStackTrace();
   		}

        Date now = new Date();
  		DateFormat formatter = new SimpleDateFormat("EEEE");
        String s = formatter.format(now);
        dayOfWeekView.setText(s);

        formatter = new SimpleDateFormat("d MMM, yyyy");
        s = formatter.format(now);
        timeDateView.setText(s);
        
        ChannelMap channelMap = TvDataRegistryHolder.instance.getProgramInfoMap();

        // The list is refilled on every start from the shared map; without a map the screen
        // closes.
        if (channelMap != null) {
        	programs.clear();
        	programs.addAll(channelMap.get(channelId));
        } else {
            finish();
        }

        adapter.notifyDataSetChanged();
    }
    
    @Override
    public void onStop() {
    	super.onStop();

    	if (TvGuideSettings.isEnabled())
		{
			Analytics.endSession(this);
		}

    }
}
