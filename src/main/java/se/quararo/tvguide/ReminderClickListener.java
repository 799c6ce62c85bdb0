package se.quararo.tvguide;

import android.content.DialogInterface;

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
			com.a.a.b.a("AddReminder");
		// which is the chosen list position and must index into reminderIds.
		DetailedProgInfoActivity.access$1600(activity, reminderIds[which]);

	}
}
