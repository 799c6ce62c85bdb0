/*
 * Writes a checkbox's new state to the favorite flag of the channel at the row position that
 * ChannelAdapter stored in the checkbox tag.
 */
package se.quararo.tvguide;

import android.util.Log;
import android.widget.CompoundButton;

final class ChannelCheckListener implements CompoundButton.OnCheckedChangeListener {
	final ChannelAdapter adapter;
	
	ChannelCheckListener(ChannelAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton cb, boolean b) {
		// Get channel map
		Integer posTag = (Integer)cb.getTag();
		Channel cm = (Channel)adapter.getItem(posTag);
		cm.setFavorite(b);
		Log.i("[FavoList]", "Item " + Integer.toString(posTag.intValue()) + " " + cm.getChannelKey() + " check changed");
	}
}
