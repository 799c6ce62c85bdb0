/*
 * Fills rows of a programme grid. Each ProgramItem row shows up to three programmes of one
 * channel, each with a start time, title and genre icon, plus the channel name and logo. Rows are
 * reused through a ProgramViewHolder kept in the row's tag. Programmes on air at the stored time
 * are drawn black and the rest grey. The logo comes from IconHolder, whose key is stored on the
 * logo view so that a late icon lands only on the row that requested it.
 */
package se.quararo.tvguide;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class ProgramAdapter extends ArrayAdapter {
	private final IconHolder iconHolder;
	private static int rowLayoutId = R.layout.compactprogram_row;
	Activity activity;
	static Drawable defaultIcon = null;
	/**
	 * Shared by all adapters; formats 24-hour time, e.g. 20:05.
	 */
	static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	/**
	 * Captured once from the first title view seen and shared by all adapters. Every title and
	 * time is set back to it with NORMAL style.
	 */
	private static Typeface typeface = null;
	ChannelKeyMap entries = null;
	private Drawable movieIcon = null;
	private Drawable seriesIcon = null;
	private Drawable sportsIcon = null;
	/**
	 * Reference time for the on-air colour. It is set at construction and at each
	 * notifyDataSetChanged, not once per row.
	 */
	private Date now = new Date();

	public ProgramAdapter(Activity activity, ChannelKeyMap entries,
			ArrayList items, IconHolder iconHolder) {
		super(activity, rowLayoutId, items);
		this.entries = entries;
		this.activity = activity;
		this.iconHolder = iconHolder;

		movieIcon = activity.getResources().getDrawable(R.drawable.cat_movie);
		seriesIcon = activity.getResources().getDrawable(R.drawable.cat_tv);
		sportsIcon = activity.getResources().getDrawable(R.drawable.cat_sports);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (defaultIcon == null) {
			defaultIcon = activity.getResources()
					.getDrawable(R.drawable.tv_bw);
		}
		View row = convertView;
		ProgramViewHolder holder = null;
		if (row == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			row = inflater.inflate(rowLayoutId, null);
			holder = new ProgramViewHolder(row);
			row.setTag(holder);
		} else {
			holder = (ProgramViewHolder) row.getTag();
		}
		// A recycled row may have slots hidden by an earlier item, so all three are shown before
		// they are filled.
		for (int runner = 0; runner < 3; runner++) {
			holder.getShowTime(runner).setVisibility(View.VISIBLE);
			holder.getTitle(runner).setVisibility(View.VISIBLE);
			holder.getSubTitle(runner).setVisibility(View.VISIBLE);
			holder.getCategoryIcon(runner).setVisibility(View.VISIBLE);
		}
		ProgramItem progItem = (ProgramItem) getItem(position);
		Boolean isMovie;
		Boolean isSeries;
		Boolean isSports;
		for (int runner = 0; runner < 3; runner++) {
			Programme item = progItem.programs[runner];
			// A null entry hides its slot, e.g. a channel with only two programmes shows two
			// lines.
			if (item == null) {
				holder.getShowTime(runner).setVisibility(View.GONE);
				holder.getTitle(runner).setVisibility(View.GONE);
				holder.getSubTitle(runner).setVisibility(View.GONE);
				holder.getCategoryIcon(runner).setVisibility(View.GONE);
			} else {
				String startTime = timeFormat.format(item.start);
				holder.getShowTime(runner).setText(startTime);
				String title = item.title;
				if (title != null)
					holder.getTitle(runner).setText(title);
				if (typeface == null)
					typeface = holder.getTitle(runner).getTypeface();
				// Both bounds are strict, so a programme starting exactly at now stays grey.
				int fontColor = 0xFF777777;
				if ((now.after(item.start))
						&& (now.before(item.stop))) {
					fontColor = Color.BLACK;
				}
				holder.getTitle(runner).setTypeface(typeface, Typeface.NORMAL);
				holder.getShowTime(runner).setTypeface(typeface, Typeface.NORMAL);
				holder.getTitle(runner).setTextColor(fontColor);
				holder.getShowTime(runner).setTextColor(fontColor);

				// Subtitles stay hidden because their text is never set here.
				holder.getSubTitle(runner).setVisibility(View.GONE);
				isMovie = false;
				isSeries = false;
				isSports = false;
				// Genre matching ignores case. Any other genre, or none, hides the category icon.
				String sgenre = item.getGenre();
				if (sgenre != null) {
					if (sgenre.compareToIgnoreCase("movie") == 0) {
						isMovie = true;
					} else if (sgenre.compareToIgnoreCase("series") == 0) {
						isSeries = true;
					} else if (sgenre.compareToIgnoreCase("sports") == 0) {
						isSports = true;
					}
				}
				holder.getCategoryIcon(runner).setVisibility(View.VISIBLE);
				if (isMovie) {
					holder.getCategoryIcon(runner).setImageDrawable(movieIcon);
				} else if (isSports) {
					holder.getCategoryIcon(runner).setImageDrawable(sportsIcon);
				} else if (isSeries) {
					holder.getCategoryIcon(runner)
							.setImageDrawable(seriesIcon);
				} else {
					holder.getCategoryIcon(runner).setImageDrawable(null);
					holder.getCategoryIcon(runner).setVisibility(View.GONE);
				}
			}
		}
		if (entries != null) {
			// A channel id missing from the map leaves the channel name and icon as they are.
			Channel entry = entries.get(progItem.channelId);
			String upKey;
			
			if ((iconHolder != null) && (entry != null)) {
				try {
					upKey = iconHolder.loadIcon(entry.iconUrl,
							entry.channelKey, holder.getChannelIcon());
					// The key is null when the bitmap was already cached. It lets the icon worker
					// skip this view if the row is reused before the fetch ends.
					holder.getChannelIcon().setTag(
							R.id.id_iconholder_update_key, upKey);
				} catch (Exception e) {
					// On failure, only the plain tag is set to an empty string; the update-key tag
					// keeps its previous value.
					holder.getChannelIcon().setTag("");
					e.printStackTrace();
				}
				holder.getChannelName().setText(entry.name);
				holder.getChannelName().setVisibility(View.VISIBLE);
				holder.getChannelIcon().setVisibility(View.VISIBLE);
			}
		}
		return row;
	}
	 
	/**
	 * Refreshes now first, so the on-air colours match the time of the redraw.
	 */
	@Override
	public final void notifyDataSetChanged() {
		now = new Date();
		super.notifyDataSetChanged();
	}

}
