package se.quararo.tvguide;

import android.graphics.Bitmap;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Unbounded map from icon URL to bitmap, shared by the UI thread and the icon worker; entries
 * leave only through clear.
 */
final class IconCache extends ConcurrentHashMap<String, Bitmap> {
	final IconHolder owner;

	IconCache(IconHolder holder) {
		super();
		owner = holder;
	}
}
