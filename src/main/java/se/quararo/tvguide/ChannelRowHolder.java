/*
 * Caches a channel row's icon, name and checkbox views so recycled rows skip repeated lookups; the
 * getters call findViewById only on first use, and nameView is filled directly by ChannelAdapter.
 */
package se.quararo.tvguide;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class ChannelRowHolder {
	
	ImageView iconView = null;
	TextView nameView = null;	
	CheckBox checkBox = null;
	final ChannelAdapter adapter;
	View rowView = null;
	
	ChannelRowHolder(ChannelAdapter adapter, View rowView) {
		this.adapter = adapter;
		nameView = null;		
		iconView = null;
		checkBox = null;		
		this.rowView = rowView;
	}

	ImageView getIconView() {
		if (iconView == null) {
			iconView = (ImageView)rowView.findViewById(R.id.channelIcon);
		}
		return iconView;
	}

	CheckBox getCheckBox() {
		if (checkBox == null) {
			checkBox = (CheckBox)rowView.findViewById(R.id.channelSelected);
		}
		return checkBox;
	}
}
