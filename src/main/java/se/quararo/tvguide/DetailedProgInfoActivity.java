/*
 * Shows the full details of one TV programme and its channel, and lets the user add it to a
 * calendar, set an alarm reminder or share it. onCreate takes the Programme and Channel from a
 * saved state bundle or from the launching intent's serializable extras, then fills every view
 * once. The menu handlers read the same two fields later. On API 14 and later, calendar entries go
 * through the calendar app's insert screen; below that, addToCalendar writes to the content
 * provider directly. Reminders are one-shot AlarmManager broadcasts to AlarmReceiver, with the
 * offset picked from a dialog.
 */
package se.quararo.tvguide;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.Analytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;

public class DetailedProgInfoActivity extends Activity
{
    /**
     * Shared by all instances; formats start and stop as 24-hour clock times such as 20:00.
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Both fields are set in onCreate, and every later method uses them without a null check, so
     * the bundle or intent must carry both entries.
     */
    Programme programInfo = null;
    Channel channelInfo = null;
    /**
     * Obtained from the system in onCreate; setReminder schedules its alarms through it.
     */
    AlarmManager alarmManager;
    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android does not allow window features to be
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.detailedproginfo);
        adView = (AdView)findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build());
        // A restored bundle takes priority over the launching intent; both use the same
        // ChannelInfo and ProgramInfo keys.
        if (savedInstanceState != null)
        {
            channelInfo = (Channel)savedInstanceState.getSerializable("ChannelInfo");
            programInfo = (Programme)savedInstanceState.getSerializable("ProgramInfo");
        }
        else
        {
            Intent intent = getIntent();
            channelInfo = (Channel)intent.getSerializableExtra("ChannelInfo");
            programInfo = (Programme)intent.getSerializableExtra("ProgramInfo");
        }
        Context context = getBaseContext();
        alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        ImageView imgView = (ImageView)findViewById(R.id.detailedChannelIcon);
        // Any exception from the icon loader is only printed, so the remaining views are still
        // filled.
        try
        {
            IconHolder loader = TvDataRegistryHolder.instance.getIconHolder();
            loader.loadIcon(channelInfo.getIconUrl(), channelInfo.getChannelKey(), imgView);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        TextView detailedChannelName = (TextView)findViewById(R.id.detailed_channelName);
        detailedChannelName.setText(channelInfo.getName());

        TextView detailedTitle = (TextView)findViewById(R.id.detailed_prg_title);
        detailedTitle.setText(programInfo.getTitle());
        // Titles longer than 25 characters drop to 20dip; a 30-character title is shrunk, while a
        // 25-character one keeps the layout's size.
        if (detailedTitle.getText().length() > 25)
        {
            detailedTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        }
        TextView detailedSubtitle = (TextView)findViewById(R.id.detailed_prg_subtitle);
        // A null subtitle collapses the view with GONE so it takes no space; any other value,
        // including an empty string, is shown.
        if (programInfo.subTitle == null)
        {
            detailedSubtitle.setText(programInfo.subTitle);
            detailedSubtitle.setVisibility(View.GONE);
        }
        else
        {
            detailedSubtitle.setText(programInfo.subTitle);
            detailedSubtitle.setVisibility(View.VISIBLE);
        }

        // The stop time uses the same format, giving a range such as 20:00 - 21:30.
        String startTime = timeFormat.format(programInfo.getStart());
        String stopTime = timeFormat.format(programInfo.getStop());

        TextView detailedStarttime = (TextView)findViewById(R.id.detailed_starttime);
        detailedStarttime.setText(startTime + " - " + stopTime);

        TextView detailedEpisode = (TextView)findViewById(R.id.detailed_prg_episode);
        // Null and empty episode numbers both hide the view; otherwise the value is wrapped in
        // parentheses, so 3/10 becomes (3/10).
        if ((programInfo.getEpisodeNum() == null) || (programInfo.getEpisodeNum().length() == 0))
        {
            detailedEpisode.setVisibility(View.GONE);
        }
        else
        {
            detailedEpisode.setText("(" + programInfo.getEpisodeNum() + ")");
        }

        TextView detailedCategory = (TextView)findViewById(R.id.detailed_prg_category);
        if ((programInfo.getCategoryText() == null) || (programInfo.getCategoryText().length() == 0))
        {
            detailedCategory.setVisibility(View.GONE);
        }
        else
        {
            detailedCategory.setText(programInfo.getCategoryText());
        }

        ImageView detailedCatIcon = (ImageView)findViewById(R.id.detailed_prg_cat_icon);
        String genre = programInfo.getGenre();
        // Hidden by default, so a null genre or one not matched below shows no icon; INVISIBLE
        // still keeps the icon's layout space.
        detailedCatIcon.setVisibility(View.INVISIBLE);
        if (genre != null)
        {
            int icon = -1;
            // Matching ignores case, so Movie, FILM and film all map to the movie icon; -1 marks
            // no match.
            if (genre.equalsIgnoreCase("movie") || genre.equalsIgnoreCase("film"))
            {
                icon = R.drawable.cat_movie;
            }
            else if (genre.equalsIgnoreCase("series"))
            {
                icon = R.drawable.cat_tv;
            }
            else if (genre.equalsIgnoreCase("sports"))
            {
                icon = R.drawable.cat_sports;
            }

            if (icon != -1)
            {
                detailedCatIcon.setImageResource(icon);
                detailedCatIcon.setVisibility(View.VISIBLE);
            }
            else
            {
                detailedCatIcon.setImageDrawable(null);
                detailedCatIcon.setVisibility(View.INVISIBLE);
            }
        }

        TextView detailedProgrammeDescription = (TextView)findViewById(R.id.detailed_programDescription);
        detailedProgrammeDescription.setText(programInfo.getDescription());

        // The director and actor sections start hidden and are shown only when their list has
        // entries. getDirectors and getActors must not return null, because size() is called on
        // them directly.
        TextView tvDirLbl = (TextView)findViewById(R.id.detailed_director_label);
        tvDirLbl.setVisibility(View.GONE);
        TextView tvDir = (TextView)findViewById(R.id.detailed_directors);
        tvDir.setVisibility(View.GONE);

        TextView tvActLbl = (TextView)findViewById(R.id.detailed_actors_label);
        tvActLbl.setVisibility(View.GONE);
        TextView tvAct = (TextView)findViewById(R.id.detailed_actors);
        tvAct.setVisibility(View.GONE);

        if (programInfo.getDirectors().size() > 0)
        {
            // Joins the names one per line with no trailing newline, so [A, B] gives A\nB; the
            // actors block below works the same way.
            String dirText = "";
            for (String d : programInfo.getDirectors())
            {
                if (dirText.length() > 0)
                {
                    dirText += "\n";
                }
                dirText += d;
            }
            TextView detailedDirectors = (TextView)findViewById(R.id.detailed_directors);
            detailedDirectors.setText(dirText);
            tvDirLbl.setVisibility(View.VISIBLE);
            tvDir.setVisibility(View.VISIBLE);
        }

        if (programInfo.getActors().size() > 0)
        {
            String actText = "";
            for (String a : programInfo.getActors())
            {
                if (actText.length() > 0)
                {
                    actText += "\n";
                }
                actText += a;
            }
            TextView detailedActors = (TextView)findViewById(R.id.detailed_actors);
            detailedActors.setText(actText);
            tvAct.setVisibility(View.VISIBLE);
            tvActLbl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Saved so onCreate can rebuild the same view without the original intent.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        savedInstanceState.putSerializable("ChannelInfo", channelInfo);
        savedInstanceState.putSerializable("ProgramInfo", programInfo);
        super.onSaveInstanceState(savedInstanceState);
    }

    private void addToCalendar()
    {
        String calUriString = "content://calendar";
        // API 8 and later use the com.android.calendar authority; older releases use the bare
        // calendar authority.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        {
            calUriString = "content://com.android.calendar";
        }
        String[] calCols = new String[] { "_id", "name" };
        String calId = "1";
        Uri calendars = Uri.parse(calUriString + "/calendars");
        ContentResolver resolver = getBaseContext().getContentResolver();
        try
        {
            // An exception anywhere in this lookup is swallowed, which leaves calId at its default
            // of 1.
            Cursor cursor = resolver.query(calendars, calCols, null, null, null);
            if ((cursor == null) || (!cursor.moveToFirst()))
            {
                calId = "1";
            }
            else
            {
                // The loop tests names, and the matching row's _id becomes calId.
                int nameCol = cursor.getColumnIndex("name");
                int idCol = cursor.getColumnIndex("_id");
                // The loop breaks on the first matching row with the cursor still on it, so the
                // check after the loop re-reads that row to decide whether a match was found.
                do
                {
                    String calName = cursor.getString(nameCol);
                    if ((calName != null) && (calName.contains("@gmail.com")))
                    {
                        break;
                    }
                }
                while (cursor.moveToNext());
                String calName = cursor.getString(nameCol);
                if ((calName != null) && (calName.contains("@gmail.com")))
                {
                    calId = cursor.getString(idCol);
                }
                else
                {
                    calId = "1";
                }
            }
            if (cursor != null)
            {
                cursor.close();
            }
        }
        catch (Exception ignored) {}
        try
        {
            ContentValues cv = new ContentValues();
            cv.put("calendar_id", calId);
            cv.put("title", programInfo.getTitle());
            String desc = programInfo.getTitle();
            // The subtitle, description and episode number are each added on their own line when
            // non-null, for example Title\nSub\nText.
            if (programInfo.getSubTitle() != null)
            {
                desc = desc + "\n" + programInfo.getSubTitle();
            }
            if (programInfo.getDescription() != null)
            {
                desc = desc + "\n" + programInfo.getDescription();
            }
            if (programInfo.getEpisodeNum() != null)
            {
                desc = desc + "\n" + programInfo.getEpisodeNum();
            }
            cv.put("description", desc);

            cv.put("eventLocation", "On " + channelInfo.getName());

            // Start and end are epoch milliseconds taken directly from the programme's Dates.
            cv.put("dtstart", programInfo.getStart().getTime());
            cv.put("dtend", programInfo.getStop().getTime());
            // Marks the event as having an alarm; the reminder row inserted below supplies the
            // offset.
            cv.put("hasAlarm", 1);
            Uri uri = resolver.insert(Uri.parse(calUriString + "/events"), cv);
            if (uri != null)
            {
                // The provider returns the new event's URI, whose last path segment is its numeric
                // id. A non-numeric segment throws and is reported as calendar not available.
                long eventID = Long.parseLong(uri.getLastPathSegment());
                cv = new ContentValues();
                cv.put("event_id", eventID);
                // Method 1 with minutes 15 asks for an alert 15 minutes before dtstart.
                cv.put("method", 1);
                cv.put("minutes", 15L);
                Uri rem = resolver.insert(Uri.parse(calUriString + "/reminders"), cv);
                if (rem == null)
                {
                    Toast.makeText(getBaseContext(), getString(R.string.message_calendar_failed), Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(getBaseContext(), getString(R.string.message_calendar_updated), Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Toast.makeText(getBaseContext(), getString(R.string.message_calendar_entry_failed), Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception ex)
        {
            // Any exception thrown while building or inserting the event or reminder ends up here.
            Toast.makeText(getBaseContext(), getString(R.string.message_calendar_not_available), Toast.LENGTH_LONG).show();
        }
    }

    // Schedules a reminder alarm delta milliseconds before the programme starts
    void setReminder(long delta)
    {
        // When the programme has already started, nothing is scheduled and no toast is shown.
        long start = programInfo.getStart().getTime();
        if (System.currentTimeMillis() < start)
        {
            ProgrammeRecord entry = new ProgrammeRecord(programInfo, channelInfo);
            Intent intent = new Intent(getBaseContext(), AlarmReceiver.class);
            // The action is unique per programme key and start time. PendingIntent matching
            // ignores extras, so a shared action with request code 0 would return the same
            // PendingIntent, and a new alarm would replace the earlier one.
            intent.setAction(programInfo.getChannelId() + Long.toString(start));
            intent.putExtra("Entry", entry);
            PendingIntent broadcast = PendingIntent.getBroadcast(getBaseContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
            // RTC_WAKEUP fires at wall-clock time start - delta and wakes the device; a delta of
            // 900000 fires 15 minutes before the start.
            alarmManager.set(AlarmManager.RTC_WAKEUP, start - delta, broadcast);
            // delta / 60000 turns milliseconds into whole minutes for the message, so 300000 shows
            // 5.
            Toast.makeText(getBaseContext(), "Reminder is set " + Long.toString(delta / 60000L) + " minutes before start", Toast.LENGTH_SHORT).show();
        }
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        Log.i("DetailedProgInfoDialog", "onCreateOptionsMenu");
        // Item ids 301, 401 and 501 are the values that onOptionsItemSelected switches on.
        MenuItem item = menu.add(Menu.NONE, 301, Menu.NONE, getString(R.string.menu_add_to_calendar));
        item.setIcon(R.drawable.ic_menu_today);
        item = menu.add(Menu.NONE, 401, Menu.NONE, getString(R.string.menu_set_reminder));
        item.setIcon(R.drawable.ic_menu_reminder);
        item = menu.add(Menu.NONE, 501, Menu.NONE, getString(R.string.menu_share));
        item.setIcon(R.drawable.ic_menu_share);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        int menuItem = item.getItemId();
        Log.i("DetailedProgInfoDialog", "onOptionsItemSelected");
        boolean r = true;
        switch (menuItem)
        {
            case 501:
                // E d/M HH:mm renders the start as weekday, day/month and time.
                String dateFormat = "E d/M HH:mm";

                SimpleDateFormat df = new SimpleDateFormat(dateFormat);
                // The share_msg resource is filled by position with the title, the formatted start
                // and the channel name, so its placeholders must keep that order.
                String shareBody = String.format(
                        getString(R.string.share_msg),
                        programInfo.title,
                        df.format(programInfo.start),
                        channelInfo.name
                );
                String shareText = getString(R.string.share_msg_subject);

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareText);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share"));
                break;
            case 301:
                if (TvGuideSettings.isEnabled())
                {
                    Analytics.logEvent("AddCalendarReminder");
                }
                // On API 14 and later the event goes to the calendar app through an INSERT intent,
                // where the user confirms it; older versions fall back to addToCalendar's direct
                // provider writes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                {
                    try
                    {
                        String title = programInfo.getTitle();
                        // Concatenating with an empty string turns a null channel name into the
                        // text null instead of passing null.
                        String loc = "" + channelInfo.getName();
                        String desc = programInfo.getTitle();
                        if (programInfo.getSubTitle() != null)
                        {
                            desc = desc + "\n -" + programInfo.getSubTitle();
                        }
                        if (programInfo.getDescription() != null)
                        {
                            desc = desc + "\n\n" + programInfo.getDescription();
                        }
                        if (programInfo.getEpisodeNum() != null)
                        {
                            desc = desc + "\n\n" + programInfo.getEpisodeNum();
                        }
                        Intent intent = new Intent(Intent.ACTION_INSERT).setData(Uri.parse("content://com.android.calendar/events"))
                                .putExtra("beginTime", programInfo.getStart().getTime())
                                .putExtra("endTime", programInfo.getStop().getTime())
                                .putExtra("title", title).putExtra("description", desc)
                                .putExtra("eventLocation", loc);
                        startActivity(intent);
                    }
                    catch (Exception ex)
                    {
                        // Reached when starting the activity fails, for example when no app
                        // handles the calendar insert intent.
                        Toast.makeText(getBaseContext(), getString(R.string.message_calendar_failed), Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    addToCalendar();
                }
                break;
            case 401:
                CharSequence[] alarms = new CharSequence[] { getString(R.string.reminder_option_at_start), getString(R.string.reminder_option_5min_before),
                        getString(R.string.reminder_option_10min_before), getString(R.string.reminder_option_15min_before), getString(R.string.reminder_option_30min_before) };
                // Offsets in milliseconds match the dialog items by index: 0, 5, 10, 15 and 30
                // minutes (300000 ms is 5 minutes).
                long[] deltas = new long[5];

                deltas[0] = 0L;
                deltas[1] = 300000L;
                deltas[2] = 600000L;
                deltas[3] = 900000L;
                deltas[4] = 1800000L;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.reminder_title));
                // The listener gets this activity and the deltas array, whose order matches the
                // item labels above.
                builder.setItems(alarms, new ReminderClickListener(this, deltas));
                builder.show();
                break;
            default:
                r = super.onOptionsItemSelected(item);
        }
        return r;
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Analytics calls happen only while TvGuideSettings.isEnabled() returns true.
        if (TvGuideSettings.isEnabled())
        {
            Analytics.endSession(this);
        }
    }
}
