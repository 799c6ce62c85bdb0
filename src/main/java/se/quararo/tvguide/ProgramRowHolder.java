/*
 * Caches the views of one programme row for ScheduleAdapter. Category icon, subtitle, episode and
 * category views are looked up lazily by their getters, while title, description, start time and
 * runtime have no getters and are filled in directly by the adapter.
 */
package se.quararo.tvguide;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class ProgramRowHolder {
	ImageView categoryIcon = null;
	TextView titleView = null;
	TextView subtitleView = null;
	TextView episodeView = null;
	TextView descriptionView = null;
	TextView startTimeView = null;
	TextView runtimeView = null;
	TextView categoryView = null;
	
	View rowView = null;
	
	
	ProgramRowHolder(View rowView) {
		this.rowView = rowView;
	}

	TextView getEpisodeView() {
		if (episodeView == null) {
			episodeView = (TextView)rowView.findViewById(R.id.sched_prg_episode);
		}
		return episodeView;
	}

	ImageView getCategoryIcon() {
		if (categoryIcon == null) {
			categoryIcon = (ImageView)rowView.findViewById(R.id.sched_prg_cat_icon);
		}
		return categoryIcon;
	}

	TextView getSubtitleView() {
		if (subtitleView == null) {
			subtitleView = (TextView)rowView.findViewById(R.id.sched_prg_subtitle);
		}
		return subtitleView;
	}

	TextView getCategoryView() {
		if (categoryView == null) {
			categoryView = (TextView)rowView.findViewById(R.id.sched_prg_category);
		}
		return categoryView;
	}
}
