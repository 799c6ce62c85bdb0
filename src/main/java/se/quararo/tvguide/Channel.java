/*
 * Models one TV channel as a mutable, serializable record of key, name, feed URL, icon URL,
 * favorite flag and sort position, with a shallow clone and an ordering by sort position then
 * name.
 */
package se.quararo.tvguide;

import android.graphics.Bitmap;

import java.io.Serializable;

public final class Channel implements Serializable, Cloneable, Comparable<Channel> {


	public String channelKey;
	public String name;
	public String feedUrl;
	public String iconUrl;
	private Bitmap icon = null;
	private Boolean favorite = false;
	private Integer sortOrder = 0;
		
	public final String getChannelKey() {
		return channelKey;
	}
	
	public final void setFavorite(Boolean p_fav) {
		favorite = p_fav;
	}
	
	public final void setChannelKey(String channelKey) {
		this.channelKey = channelKey;
	}
	
	public final String getName() {
		return name;
	}
	
	public final void setName(String p_name) {
		name = p_name;
	}
	
	public final String getFeedUrl() {
		return feedUrl;
	}
	
	public final void setFeedUrl(String feedUrl) {
		this.feedUrl = feedUrl;
	}
	
	@Override
	public final Object clone() {
		Channel copy = null;
		try {
			copy = (Channel)super.clone();	
			copy.channelKey = this.channelKey;
			copy.name = this.name;
			copy.feedUrl = this.feedUrl;
			copy.iconUrl = this.iconUrl;
			copy.sortOrder = this.sortOrder;
			copy.icon = this.icon;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			copy = null;
		}
		return copy;
	}
	
	@Override
	public final int compareTo(Channel comp) {
		// Falls back to name only when sortOrder ties, so two channels at 0 named "SVT2" and
		// "Kanal5" sort "Kanal5" first; name must be non-null on a tie.
		int stat = this.sortOrder.compareTo(comp.sortOrder);
		if (stat == 0) {
			stat = this.name.compareTo(comp.name);
		}
		return stat;
	}
	
	public final Boolean getFavorite() {
		return favorite;
	}
	
	public final void setIconUrl(String p_iconUrl) {
		iconUrl = p_iconUrl;
	}
	
	public final String getIconUrl() {
		return iconUrl;
	}
	
	
	@Override
	public final String toString() {
		return this.name;
	}
	
}
