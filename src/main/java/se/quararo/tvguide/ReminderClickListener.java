/*
 * Handles a choice in the reminder list. It logs an analytics event when tracking is enabled and
 * sets the reminder whose id sits at the chosen index, so which must fall within reminderIds.
 */
package se.quararo.tvguide;

import android.content.DialogInterface;

import com.analytics.agent.Analytics;

final class ReminderClickListener implements
		DialogInterface.OnClickListener {
	final DetailedProgInfoActivity activity;
	private final long[] reminderIds;

	ReminderClickListener(DetailedProgInfoActivity activity,
			long[] reminderIds) {
		this.activity = activity;
		this.reminderIds = reminderIds;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (TvGuideSettings.isEnabled())
			Analytics.logEvent("AddReminder");
		activity.setReminder(reminderIds[which]);

	}
}
