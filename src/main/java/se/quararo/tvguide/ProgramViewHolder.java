/*
 * Caches the views of one programme row, so findViewById runs at most once per view per row. Each
 * getter looks up its view on first use and returns the stored view after that. The indexed
 * getters take a slot from 0 to 2, matching the three programmes of a ProgramItem.
 */
package se.quararo.tvguide;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class ProgramViewHolder {
	View view;
	TextView channelNameView;
	ImageView channelIconView;
	TextView[] titleViews;
	TextView[] subTitleViews;
	ImageView[] categoryIconViews;
	TextView[] showTimeViews;

	ProgramViewHolder(View row) {
		// Every view stays null until its getter is first called, so an id missing from the layout
		// also stays null.
		channelNameView = null;
		channelIconView = null;
		titleViews = new TextView[3];
		subTitleViews = new TextView[3];
		categoryIconViews = new ImageView[3];
		showTimeViews = new TextView[3];
		this.view = row;
	}

	final TextView getChannelName() {
		if (channelNameView == null) {
			channelNameView = (TextView) view
					.findViewById(R.id.cProgChannelName);
		}
		return channelNameView;
	}

	final TextView getTitle(int ix) {
		// Any index other than 1 or 2 selects the first view id. The array index must still be
		// from 0 to 2, e.g. 3 throws ArrayIndexOutOfBoundsException. The same holds for every
		// indexed getter here.
		int viewId = R.id.cProgramTitle1;
		if (ix == 1)
			viewId = R.id.cProgramTitle2;
		else if (ix == 2)
			viewId = R.id.cProgramTitle3;
		if (titleViews[ix] == null) {
			titleViews[ix] = (TextView) view.findViewById(viewId);
		}
		return titleViews[ix];
	}

	final ImageView getChannelIcon() {
		if (channelIconView == null) {
			channelIconView = (ImageView) view
					.findViewById(R.id.cProgChannelIcon);
		}
		return channelIconView;
	}

	final TextView getSubTitle(int ix) {
		int viewId = R.id.cProgramSubTitle1;
		if (ix == 1)
			viewId = R.id.cProgramSubTitle2;
		else if (ix == 2)
			viewId = R.id.cProgramSubTitle3;
		if (subTitleViews[ix] == null) {
			subTitleViews[ix] = (TextView) view.findViewById(viewId);
		}
		return subTitleViews[ix];
	}

	final TextView getShowTime(int ix) {
		int viewId = R.id.cProgramShowTime1;
		if (ix == 1)
			viewId = R.id.cProgramShowTime2;
		else if (ix == 2)
			viewId = R.id.cProgramShowTime3;
		if (showTimeViews[ix] == null) {
			showTimeViews[ix] = (TextView) view.findViewById(viewId);
		}
		return showTimeViews[ix];
	}

	final ImageView getCategoryIcon(int ix) {
		int iconId = R.id.cProgram_cat_icon1;
		if (ix == 1)
			iconId = R.id.cProgram_cat_icon2;
		else if (ix == 2)
			iconId = R.id.cProgram_cat_icon3;
		if (categoryIconViews[ix] == null)
			categoryIconViews[ix] = (ImageView) view.findViewById(iconId);
		return categoryIconViews[ix];
	}
}
