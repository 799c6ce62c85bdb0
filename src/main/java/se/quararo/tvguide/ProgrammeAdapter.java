/*
 * Turns each Programme in the list into a row showing title, subtitle, genre icon, category text,
 * description, start to stop time, and channel name and icon. Rows are recycled: a
 * ProgrammeRowHolder kept in the view's tag caches the child views. Each optional part is set to
 * visible or gone on every call, so a reused row shows nothing from its previous programme.
 * setDescriptionLimit shortens long descriptions, and the change shows on the redraw it triggers.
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

public final class ProgrammeAdapter extends ArrayAdapter {
	/**
	 * Static and loaded on the first getView call, then shared by every adapter instance.
	 */
	static Drawable tvBwIcon = null;	//used as default icon
	static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	ChannelKeyMap channels = null;
	private Drawable movieIcon = null;
	private Drawable seriesIcon = null;
	private Drawable sportsIcon = null;
	/**
	 * Zero also leaves descriptions whole.
	 */
	private int maxDescriptionLength = -1;	//-1 = unlimited
	/**
	 * May be null, in which case channel icons are not requested.
	 */
	private final IconHolder iconLoader;
	Activity activity;
	
	public ProgrammeAdapter(Activity activity, ChannelKeyMap channels, ProgrammeList data, IconHolder iconLoader) {
		super(activity, R.layout.program_row, data);
		this.channels = channels;
		this.activity = activity;
		this.iconLoader = iconLoader;
		
		movieIcon = activity.getResources().getDrawable(R.drawable.cat_movie);
		seriesIcon = activity.getResources().getDrawable(R.drawable.cat_tv);
		sportsIcon = activity.getResources().getDrawable(R.drawable.cat_sports);
	}
	public final void setDescriptionLimit(int charLimit) {
		maxDescriptionLength = charLimit;
		this.notifyDataSetChanged();
	}
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if(tvBwIcon == null) {
			tvBwIcon = activity.getResources().getDrawable(R.drawable.tv_bw);
		}
		
		ProgrammeRowHolder row;
		
		//If row is not recycled, create new
		if(null == convertView) {
			AppLog.log("Adapter", "New ProgramRow" + Integer.toString(position));
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(R.layout.program_row, null);
			//Create new row holder
			row = new ProgrammeRowHolder(convertView);
			convertView.setTag(row);	//Attach row holder to view
		} else {
			AppLog.log("Adapter", "ProgramRow" + Integer.toString(position));
			//Use static holder
			row = (ProgrammeRowHolder) convertView.getTag();
		}
		
		//Now since we have a row, let's use the data...
		Programme program = (Programme) this.getItem(position);
		
		//Set title
		if(row.title == null) {
			row.title = (TextView) row.itemView.findViewById(R.id.programTitle);
		}
		row.title.setText(program.title);
		
		//Set sub title
		String subTitle = program.getSubTitle();
		if(subTitle != null && subTitle.length() > 0) {
			row.getSubTitleView().setText(program.subTitle);
			row.getSubTitleView().setVisibility(View.VISIBLE);
		} else {
			row.getSubTitleView().setVisibility(View.GONE);
		}
		
		//Set category
		boolean categoryIsMovie = false;
		boolean categoryIsSeries = false;
		boolean categoryIsSports = false;
		// getGenre runs the category scan on first use, so the categoryText below comes from the
		// same cached pass.
		final String programGenre = program.getGenre();
		final String categoryText = program.getCategoryText();
		if(programGenre != null) {
			if(programGenre.compareToIgnoreCase("movie") == 0) {
				categoryIsMovie = true;
			} else if(programGenre.compareToIgnoreCase("series") == 0) {
				categoryIsSeries = true;
			} else if(programGenre.compareToIgnoreCase("sports") == 0) {
				categoryIsSports = true;
			}
		}
		row.getCategoryIconView().setVisibility(View.VISIBLE);
		// At most one of the three flags can be set, since genre holds a single value. With none
		// set, the icon is cleared and hidden.
		if(categoryIsMovie) {
			row.getCategoryIconView().setImageDrawable(movieIcon);
		} else if(categoryIsSports) {
			row.getCategoryIconView().setImageDrawable(sportsIcon);
		} else if(categoryIsSeries) {
			row.getCategoryIconView().setImageDrawable(seriesIcon);
		} else {
			row.getCategoryIconView().setImageDrawable(null);
			row.getCategoryIconView().setVisibility(View.GONE);
		}
		if(categoryText.length() > 0) {
			row.getCategoryView().setText(categoryText);
			row.getCategoryView().setVisibility(View.VISIBLE);
		} else {
			row.getCategoryView().setVisibility(View.GONE);
		}
		
		//Set description
		String description = program.description;
		if(description != null && maxDescriptionLength > 0) {
			// Cuts at the first space at or after the limit and appends " ...". With limit 10,
			// "The quick brown fox" has its first such space at index 15 and becomes "The quick
			// brown ...". A text with no space past the limit is shown whole.
			int spacePos = program.description.indexOf(' ', maxDescriptionLength);
			if(spacePos != -1) {
				description = program.description.substring(0, spacePos) + " ...";
			}
		}
		if(row.description == null) {
			row.description = (TextView) row.itemView.findViewById(R.id.programDescription);
		}
		row.description.setText(description);
		
		//Set showing time
		String startTime = timeFormat.format(program.start);
		String stopTime = timeFormat.format(program.stop);
		String showtime =  startTime + " - ";
		showtime += stopTime;
		//Set the text
		if(row.showingTime == null) {
			row.showingTime = (TextView) row.itemView.findViewById(R.id.programShowingTime);
		}
		row.showingTime.setText(showtime);
		
		//Set channel icon and name
		Channel channel = null;
		if(channels != null) {
			channel = channels.get(program.channelId);
		}
		if(channel != null) {
			if(iconLoader != null) {
				//Load icon if not in cache (it will be loaded in the background when in the visible area)
				try {
					//Icon URL, channelKey and icon view
					String dropKey = iconLoader.loadIcon(channel.iconUrl, channel.channelKey, row.getChannelIconView());
					//Save drop key to be able to drop icon later
					row.getChannelIconView().setTag(R.id.id_iconholder_update_key, dropKey);
				} catch(Exception e) {
					row.getChannelIconView().setTag("");
					e.printStackTrace();
				}
			}
			row.getChannelNameView().setText(channel.name);
			row.getChannelNameView().setVisibility(View.VISIBLE);
			// Full alpha undoes the dimming that a recycled row may carry from the default-icon
			// branch below.
			row.getChannelIconView().setAlpha(255);
			row.getChannelIconView().setVisibility(View.VISIBLE);
		} else {
			row.getChannelNameView().setVisibility(View.GONE);
			// Without a channel map the icon is hidden; with a map but an unknown channel id, the
			// default icon is shown at alpha 100 of 255.
			if(channels == null) {
				row.getChannelIconView().setVisibility(View.GONE);
			} else {
				//Set default icon
				row.getChannelIconView().setImageDrawable(tvBwIcon);
				row.getChannelIconView().setAlpha(100);
				row.getChannelIconView().setVisibility(View.VISIBLE);
			}
		}
		return (convertView);
	}
}
