/*
 * Renders a ProgrammeList as sched_program_row views with title, optional subtitle and episode,
 * genre icon, description, category text, 24-hour start time and runtime in minutes. Genre
 * drawables load once in the constructor, and each view keeps a ProgramRowHolder in its tag, so a
 * recycled row must have every part overwritten or hidden.
 */
package se.quararo.tvguide;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;

public final class ScheduleAdapter extends ArrayAdapter {
	
	Activity ac = null;
	static Drawable defaultIcon = null;
	private Drawable movieIcon = null;
	private Drawable tvIcon = null;
	private Drawable sportsIcon = null;
	
	/**
	 * Shared by all instances; formats start times as 24-hour hours and minutes, e.g. 21:05.
	 */
	static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
		
	public ScheduleAdapter(Activity context, ProgrammeList programs) {
		super(context, R.layout.sched_program_row, programs);
		// Instantiate icons
		
		ac = context;
		movieIcon = context.getResources().getDrawable(R.drawable.cat_movie);
		tvIcon = context.getResources().getDrawable(R.drawable.cat_tv);
		sportsIcon = context.getResources().getDrawable(R.drawable.cat_sports);
	}

	
	@Override
	public final View getView(int rowNumber, View convertView, ViewGroup parent) {
		// Holder pattern
		ProgramRowHolder rowHolder = null;
		View viewToUse = null;
		if (convertView == null) {
			AppLog.log("TvScheduleAdapter", "New ProgramRow" + Integer.toString(rowNumber));
			LayoutInflater inflater = ac.getLayoutInflater();
			viewToUse = inflater.inflate(R.layout.sched_program_row, null);			
			rowHolder = new ProgramRowHolder(viewToUse);
			viewToUse.setTag(rowHolder);			
		} else {
			AppLog.log("TvScheduleAdapter", "ProgramRow" + Integer.toString(rowNumber));
			viewToUse = convertView;
			rowHolder = (ProgramRowHolder)viewToUse.getTag();			
		}
		
		Programme prg = (Programme)getItem(rowNumber);
		String tmp_catText = "";
		
		// Update title
		if (rowHolder.titleView == null) {
			rowHolder.titleView = (TextView)rowHolder.rowView.findViewById(R.id.sched_prg_title);
		}
		rowHolder.titleView.setText(prg.getTitle());
		
		
		String sub_title = prg.getSubTitle();
		ViewGroup.LayoutParams lp =	rowHolder.getSubtitleView().getLayoutParams();
		// A null or empty subtitle gets zero height as well as INVISIBLE so it leaves no blank
		// line; the params are written back after the branch so the height change takes effect.
		if (sub_title != null && sub_title.length() > 0) {		
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;						
			rowHolder.getSubtitleView().setText(prg.getSubTitle());
			rowHolder.getSubtitleView().setVisibility(View.VISIBLE);
		} else {
			lp.height = 0;
			rowHolder.getSubtitleView().setVisibility(View.INVISIBLE);
		}
		
		rowHolder.getSubtitleView().setLayoutParams(lp);
		
		// Category texts
		
		Boolean is_movie = false;
		Boolean is_series = false;
		Boolean is_sport = false;
		
		String genre = prg.getGenre(); 
		tmp_catText = prg.getCategoryText();
		// Matches are whole-string and case-insensitive, so "Movie" and "SPORTS" match but
		// "Movies" gets no icon.
		if (genre != null) {
			if (genre.compareToIgnoreCase("movie") == 0) {
				is_movie = true;
			} else if (genre.compareToIgnoreCase("series") == 0) {
				is_series = true;
			} else if (genre.compareToIgnoreCase("sports") == 0) {
				is_sport = true;
			}
		}
		
		if (is_movie) {
			rowHolder.getCategoryIcon().setImageDrawable(movieIcon);
		} else if (is_sport) {
			rowHolder.getCategoryIcon().setImageDrawable(sportsIcon);
		} else if (is_series) {
			rowHolder.getCategoryIcon().setImageDrawable(tvIcon);
		} else {
			// Clearing the icon stops a recycled row from keeping the previous programme's genre
			// icon.
			rowHolder.getCategoryIcon().setImageDrawable(null);
		}
		
		
		if (rowHolder.descriptionView == null) {
			rowHolder.descriptionView = (TextView)rowHolder.rowView.findViewById(R.id.sched_programDescription);
		}
		rowHolder.descriptionView.setText(prg.getDescription());
		
		// Update episode number
		lp =	rowHolder.getEpisodeView().getLayoutParams();
		// Only null hides the episode line; an empty string still shows a full-height empty line.
		if (prg.getEpisodeNum() == null) {
			lp.height = 0;
			rowHolder.getEpisodeView().setVisibility(View.INVISIBLE);
		} else {
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;						
			rowHolder.getEpisodeView().setText(prg.getEpisodeNum());
			rowHolder.getEpisodeView().setVisibility(View.VISIBLE);
		}
		rowHolder.getEpisodeView().setLayoutParams(lp);
		
		// Update category text
		if (tmp_catText.length() > 0) {
			rowHolder.getCategoryView().setText(tmp_catText);
			rowHolder.getCategoryView().setVisibility(View.VISIBLE);
		} else {
			rowHolder.getCategoryView().setVisibility(View.GONE);
		}
		
		String tmp_prgStart = timeFormat.format(prg.getStart());
		// Update start time
		if (rowHolder.startTimeView == null) {
			rowHolder.startTimeView = (TextView)rowHolder.rowView.findViewById(R.id.sched_starttime);
		}
		rowHolder.startTimeView.setText(tmp_prgStart);
		
		// Update runtime
		long startTm = prg.getStart().getTime();
		long endTm = prg.getStop().getTime();
		// Integer division truncates to whole minutes: 20:00 to 21:29:59 is 5,399,000 ms, giving
		// 89 min; a stop before the start gives a negative runtime.
		long runtime = endTm - startTm; // ms
		runtime /= (1000*60); // min
		if (rowHolder.runtimeView == null) {
			rowHolder.runtimeView = (TextView)rowHolder.rowView.findViewById(R.id.sched_runtime);
		}
		rowHolder.runtimeView.setText(Long.toString(runtime) + " min");
		
		return viewToUse;
		
	}
}
