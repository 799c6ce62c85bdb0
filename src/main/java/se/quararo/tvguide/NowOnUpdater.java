package se.quararo.tvguide;

/**
 * Runs on the main thread: hands what a NowOn load thread fetched to the maps and lists that the
 * adapters show, and rebuilds the rows. The result of a thread that a newer load has replaced is
 * dropped.
 */
final class NowOnUpdater implements Runnable {
	final NowOn activity;
	final Thread loader;
	final ChannelKeyMap channels;
	final ChannelList favourites;
	final ChannelMap schedules;

	NowOnUpdater(NowOn a, ChannelKeyMap c, ChannelList f, ChannelMap s) {
		activity = a;
		loader = Thread.currentThread();
		channels = c;
		favourites = f;
		schedules = s;
	}

	@Override
	public final void run() {
		if (activity.loadThread != loader)
			return;
		activity.channels.clear();
		activity.channels.putAll(channels);
		activity.favourites.clear();
		activity.favourites.addAll(favourites);
		activity.schedules.clear();
		activity.schedules.putAll(schedules);
		activity.rebuildLists();
	}
}
