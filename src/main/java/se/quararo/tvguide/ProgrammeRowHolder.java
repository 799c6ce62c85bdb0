/*
 * Caches the child views of one programme row, so each lookup by id runs at most once per row
 * view. Channel name, channel icon, subtitle, category and category icon are looked up lazily by
 * their getters. Title, description and showing time have no getters; ProgrammeAdapter looks them
 * up directly.
 */
package se.quararo.tvguide;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class ProgrammeRowHolder {
	View itemView;
	TextView channelName = null;
	ImageView channelIcon = null;
	TextView title = null;
	TextView subTitle = null;
	TextView category = null;
	ImageView categoryIcon = null;
	TextView description = null;
	TextView showingTime = null;
	/**
	 * Each row view gets its own holder, which ProgrammeAdapter stores in the view's tag.
	 */
	ProgrammeRowHolder(View row) {
		this.itemView = row;
	}	
	final TextView getChannelNameView() {
		if(null == channelName) {
			channelName = (TextView) itemView.findViewById(R.id.progChannelName);
		}
		return (channelName);		
	}
	final ImageView getChannelIconView() {
		if(null == channelIcon) {
			channelIcon = (ImageView) itemView.findViewById(R.id.progChannelIcon);
		}
		return (channelIcon);
	}
	final TextView getSubTitleView() {
		if(null == subTitle) {
			subTitle = (TextView) itemView.findViewById(R.id.programSubTitle);
		}
		return (subTitle);
	}
	final TextView getCategoryView() {
		if(null == category) {
			category = (TextView) itemView.findViewById(R.id.programCategory);
		}
		return (category);
	}
	final ImageView getCategoryIconView() {
		if(null == categoryIcon) {
			categoryIcon = (ImageView) itemView.findViewById(R.id.program_cat_icon);
		}
		return (categoryIcon);
	}
}
