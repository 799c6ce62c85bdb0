/*
 * Turns a fired reminder alarm into a notification. It reads the programme from the intent and
 * registers the notification channel on Android 8 and later. It then shows the title, the start
 * time and the channel name.
 */
package se.quararo.tvguide;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Receives the reminder broadcasts that DetailedProgInfoActivity.setReminder schedules, with the
 * programme as the "Entry" extra, and posts a notification naming it, its channel and start time.
 */
public final class AlarmReceiver extends BroadcastReceiver {
	/**
	 * Id of the notification channel that Android 8 and later require; it is also set on the
	 * builder.
	 */
	private static final String CHANNEL_ID = "reminders";

	@Override
	public final void onReceive(Context context, Intent intent) {
		ProgrammeRecord entry = (ProgrammeRecord) intent.getSerializableExtra("Entry");
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(context);
		// Earlier releases have no notification channels, so there the builder goes without one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.reminder_title), NotificationManager.IMPORTANCE_HIGH));
			builder.setChannelId(CHANNEL_ID);
		}
		// Start time as hours and minutes in the device's default time zone, for example 20:30.
		String start = new SimpleDateFormat("HH:mm").format(new Date(entry.startTime));
		builder.setSmallIcon(R.drawable.ic_menu_reminder).setContentTitle(entry.title)
				.setContentText(start + " " + entry.channelName).setWhen(entry.startTime).setAutoCancel(true);
		// The id is the hash of the channel name joined to the start time. A second reminder for
		// the same channel and start therefore replaces the earlier notification rather than
		// adding one.
		manager.notify((entry.channelName + entry.startTime).hashCode(), builder.build());
		AppLog.log("[AlarmReceiver]", "Reminder: " + entry.title);
	}
}
