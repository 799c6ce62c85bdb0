/*
 * Follows a programme from Now On into its channel's schedule and its detail screen. The schedule
 * opens at the tapped programme, and the details hide empty parts and survive recreation. The
 * calendar and share intents carry the programme, and a reminder alarm leads to one notification.
 * Each screen is built from the intent its caller started, because Robolectric only records that
 * intent.
 */
package se.quararo.tvguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScheduleDetailsTest {
	private GuideFixture guide;
	private NowOn nowOn;

	@Before
	public void startNowOn() throws Exception {
		guide = new GuideFixture();
		// With only Alpha and Beta as favourites, the Now On rows interleave their programmes by
		// start time.
		guide.configure(RuntimeEnvironment.getApplication(), "alpha.example;beta.example");
		nowOn = GuideDataTest.startNowOn(Robolectric.buildActivity(NowOn.class));
	}

	@After
	public void stopServer() {
		guide.server.stop();
	}

	/**
	 * Taps "Alpha movie" in Now On, then the same programme in the channel's schedule.
	 */
	private TvScheduleActivity openSchedule() {
		// Position 2 is Alpha movie; the click carries no view.
		nowOn.getListView().performItemClick(null, 2, 2);
		return Robolectric.buildActivity(TvScheduleActivity.class, shadowOf(nowOn).getNextStartedActivity())
				.setup().get();
	}

	private DetailedProgInfoActivity openDetails(TvScheduleActivity schedule, int position) {
		schedule.getListView().performItemClick(null, position, position);
		return Robolectric.buildActivity(DetailedProgInfoActivity.class,
				shadowOf(schedule).getNextStartedActivity()).setup().get();
	}

	@Test
	public void scheduleShowsTheChannelsDayAtTheTappedProgramme() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		TvScheduleActivity schedule = openSchedule();
		assertEquals("alpha.example", schedule.getIntent().getStringExtra("ChannelId"));
		assertEquals("Alpha TV", GuideDataTest.text(schedule.getWindow().getDecorView(), R.id.TabChannelName));
		ListView list = schedule.getListView();
		// All five of Alpha's programmes for the day are listed, the ended one included. The
		// visible part starts at the tapped one.
		assertEquals(5, list.getCount());
		assertEquals(2, list.getFirstVisiblePosition());
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("Alpha movie", GuideDataTest.text(row, R.id.sched_prg_title));
		assertEquals(guide.time(30), GuideDataTest.text(row, R.id.sched_starttime));
		// Alpha movie runs from 30 to 120 minutes after now, which is 90 minutes.
		assertEquals("90 min", GuideDataTest.text(row, R.id.sched_runtime));
		// Only "Drama" shows, because the genre word "movie" is left out.
		assertEquals("Drama", GuideDataTest.text(row, R.id.sched_prg_category));
	}

	@Test
	public void scheduleWithoutChannelToastsAndFinishes() {
		// The intent has a start time but no ChannelId, so the channel read is null.
		Intent intent = new Intent(nowOn, TvScheduleActivity.class).putExtra("StartTime", new Date());
		TvScheduleActivity schedule = Robolectric.buildActivity(TvScheduleActivity.class, intent).create().get();
		assertEquals("Channel error: null", ShadowToast.getTextOfLatestToast());
		assertTrue(schedule.isFinishing());
	}

	@Test
	public void longPressShowsDetailsAndEmptyPartsAreHidden() {
		ListView list = nowOn.getListView();
		// The second Now On row is Beta news.
		list.getChildAt(1).performLongClick();
		Intent intent = shadowOf(nowOn).getNextStartedActivity();
		ActivityController<DetailedProgInfoActivity> details = Robolectric
				.buildActivity(DetailedProgInfoActivity.class, intent).setup();
		View view = details.get().getWindow().getDecorView();
		assertEquals("Beta TV", GuideDataTest.text(view, R.id.detailed_channelName));
		assertEquals("Beta news", GuideDataTest.text(view, R.id.detailed_prg_title));
		assertEquals("Evening edition", GuideDataTest.text(view, R.id.detailed_prg_subtitle));
		// Beta's times are Alpha's plus ten minutes: from -50 to +40.
		assertEquals(guide.time(-50) + " - " + guide.time(40), GuideDataTest.text(view, R.id.detailed_starttime));
		// The onscreen episode number appears in brackets.
		assertEquals("(3/10)", GuideDataTest.text(view, R.id.detailed_prg_episode));
		assertEquals("News", GuideDataTest.text(view, R.id.detailed_prg_category));
		assertEquals("Dora Director", GuideDataTest.text(view, R.id.detailed_directors));
		// Actors are listed one per line.
		assertEquals("Ann Actor\nBo Actor", GuideDataTest.text(view, R.id.detailed_actors));
		assertEquals(View.VISIBLE, view.findViewById(R.id.detailed_actors_label).getVisibility());
		// Turning the device builds the screen again from the saved state.
		view = details.recreate().get().getWindow().getDecorView();
		assertEquals("Beta TV", GuideDataTest.text(view, R.id.detailed_channelName));
		assertEquals("Beta news", GuideDataTest.text(view, R.id.detailed_prg_title));

		// Alpha movie has no subtitle, episode or credits, so those views and their labels are
		// hidden. The category icon is still shown.
		view = openDetails(openSchedule(), 2).getWindow().getDecorView();
		assertEquals("Alpha movie", GuideDataTest.text(view, R.id.detailed_prg_title));
		assertEquals(View.VISIBLE, view.findViewById(R.id.detailed_prg_cat_icon).getVisibility());
		for (int id : new int[] { R.id.detailed_prg_subtitle, R.id.detailed_prg_episode, R.id.detailed_directors,
				R.id.detailed_director_label, R.id.detailed_actors, R.id.detailed_actors_label }) {
			assertEquals(View.GONE, view.findViewById(id).getVisibility());
		}
	}

	@Test
	public void calendarAndShareCarryTheProgramme() {
		// Position 1 is Alpha news, which has a subtitle, a description and an episode.
		DetailedProgInfoActivity details = openDetails(openSchedule(), 1);
		// Menu item 301 asks the calendar to insert an event.
		shadowOf(details).clickMenuItem(301);
		Intent insert = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals("content://com.android.calendar/events", insert.getDataString());
		assertEquals(guide.now - 60 * GuideFixture.MINUTE, insert.getLongExtra("beginTime", 0));
		assertEquals(guide.now + 30 * GuideFixture.MINUTE, insert.getLongExtra("endTime", 0));
		assertEquals("Alpha news", insert.getStringExtra("title"));
		// The description is the title, then " -" and the subtitle on the next line. The
		// description and the episode number follow, each after a blank line.
		assertEquals("Alpha news\n -Evening edition\n\nThe day in short words with weather\n\n3/10",
				insert.getStringExtra("description"));
		assertEquals("Alpha TV", insert.getStringExtra("eventLocation"));

		// Menu item 501 wraps an ACTION_SEND in a chooser.
		shadowOf(details).clickMenuItem(501);
		Intent chooser = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The start as weekday, day/month and time, matching the share text.
		String start = new SimpleDateFormat("E d/M HH:mm").format(new Date(guide.now - 60 * GuideFixture.MINUTE));
		assertEquals(details.getString(R.string.share_msg, "Alpha news", start, "Alpha TV"),
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void reminderFiresBeforeStartAndNotifies() throws Exception {
		TvScheduleActivity schedule = openSchedule();
		DetailedProgInfoActivity details = openDetails(schedule, 2);
		// Menu item 401 opens the reminder choices. Alpha movie starts at now + 30, and choice 1
		// sets the alarm at now + 25, five minutes earlier.
		shadowOf(details).clickMenuItem(401);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) details.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(guide.now + 25 * GuideFixture.MINUTE, alarm.triggerAtTime);

		// Sending the alarm's PendingIntent and idling delivers it to AlarmReceiver, which posts a
		// single notification with the programme's title.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		List<Notification> notifications = shadowOf(
				(NotificationManager) details.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, notifications.size());
		assertEquals("Alpha movie", notifications.get(0).extras.getString(Notification.EXTRA_TITLE));

		// Clears the recorded alarms so the next check sees only new ones.
		alarms.getScheduledAlarms().clear();
		DetailedProgInfoActivity onAir = openDetails(schedule, 1);
		shadowOf(onAir).clickMenuItem(401);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Alpha news started an hour ago, and the first choice schedules no alarm for it.
		assertNull(alarms.getNextScheduledAlarm());
	}
}
