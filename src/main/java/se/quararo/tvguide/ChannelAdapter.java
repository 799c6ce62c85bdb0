/*
 * Binds a ChannelList to recycled channel_row views, showing each channel's name, icon and
 * favorite checkbox, and sends checkbox changes back to the channel through ChannelCheckListener.
 * Each view keeps its ChannelRowHolder in its tag.
 */
package se.quararo.tvguide;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Custom adapter for the channel list
 *
 */
public final class ChannelAdapter extends ArrayAdapter  {
	
	private Activity ac = null;
	private final IconHolder ih;
		

	public ChannelAdapter(Activity p_context, ChannelList p_channels, IconHolder p_iconHolder) {
		super(p_context, R.layout.channel_row, p_channels);
		ac = p_context;
		ih =  p_iconHolder;
	}

	@Override
	public final View getView(int rowNumber, View convertView, ViewGroup parent) {
		// Holder pattern
		ChannelRowHolder rowHolder = null;
		View viewToUse = null;	
		CheckBox chk = null;
		
		
		
		AppLog.log("Adapter", "ChannelRow" + Integer.toString(rowNumber));
		
		// The listener is attached only when a row is first inflated; recycled rows keep it and
		// rely on the position tag set below.
		if (convertView == null) {			
			LayoutInflater inflater = ac.getLayoutInflater();
			viewToUse = inflater.inflate(R.layout.channel_row, null);			
			rowHolder = new ChannelRowHolder(this, viewToUse);
			viewToUse.setTag(rowHolder);			
			chk = rowHolder.getCheckBox();
			chk.setOnCheckedChangeListener(new ChannelCheckListener(this));
		}
		else {
			viewToUse = convertView;
			rowHolder = (ChannelRowHolder)viewToUse.getTag();
			chk = rowHolder.getCheckBox();	
		}
		
		
		Channel cm = (Channel)getItem(rowNumber);
		// Update channel row
		
		// Update title
		if (rowHolder.nameView == null) {
			rowHolder.nameView = (TextView)rowHolder.rowView.findViewById(R.id.channel_name);	
		}
		rowHolder.nameView.setText(cm.getName());
		
		// Update icon
		
		if (ih != null) {
			// Icon failures are printed and skipped so the row still shows its name and checkbox.
			try {
				String iconKey  = ih.loadIcon(cm.getIconUrl(), cm.getChannelKey(), rowHolder.getIconView());
				rowHolder.getIconView().setTag(R.id.id_iconholder_update_key, iconKey);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		// Update checked tag
		chk.setTag( new Integer(rowNumber));
		chk.setChecked( cm.getFavorite());
		
		return viewToUse;
	}		
}
