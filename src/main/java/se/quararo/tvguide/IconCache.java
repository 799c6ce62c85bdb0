package se.quararo.tvguide;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Unbounded map from icon URL to bitmap, shared by the UI thread and the icon worker; entries
 * leave only through clear.
 */
final class IconCache extends ConcurrentHashMap {
	final IconHolder owner;

	IconCache(IconHolder holder) {
		super();
		owner = holder;
	}
}
