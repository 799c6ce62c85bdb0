/*
 * One row of the programme list: a channel with up to three programmes, sorted by channel name.
 * Sorting needs a non-null channelName on every item.
 */
package se.quararo.tvguide;

public final class ProgramItem implements Comparable<ProgramItem> {
	public String channelId;
	public String channelName;
	public Programme[] programs;
	final ProgramAdapter adapter;

	ProgramItem(ProgramAdapter adapter) {
		this.adapter = adapter;
		this.programs = new Programme[3];
	}

	@Override
	public final int compareTo(ProgramItem another) {
		return this.channelName.compareTo(another.channelName);
	}
}
