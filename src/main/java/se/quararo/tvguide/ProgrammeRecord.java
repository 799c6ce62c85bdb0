/*
 * Copies a programme's title, description, start and stop times (as milliseconds since the epoch)
 * and its channel's name into one serializable record; the programme needs non-null start and stop
 * dates.
 */
package se.quararo.tvguide;

import java.io.Serializable;

public final class ProgrammeRecord implements Serializable {
	public final String title;
	public final String description;
	public final long startTime;
	public final long endTime;
	public final String channelName;
	
	public ProgrammeRecord(final Programme programme, final Channel channel) {
		title = programme.getTitle();
		description = programme.getDescription();
		startTime = programme.getStart().getTime();
		endTime = programme.getStop().getTime();
		channelName = channel.getName();		
	}
}
