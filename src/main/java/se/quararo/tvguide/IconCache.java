package se.quararo.tvguide;

import java.util.HashMap;

/**
 * Unbounded map from icon URL to bitmap; entries leave only through clear.
 */
final class IconCache extends HashMap {
	final IconHolder owner;

	IconCache(IconHolder holder) {
		super();
		owner = holder;
	}
}
