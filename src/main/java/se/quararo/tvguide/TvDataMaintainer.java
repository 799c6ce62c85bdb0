package se.quararo.tvguide;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

/**
 * Holds program and channel data
 *
 */
public final class TvDataMaintainer implements Serializable {
	
	private Context parentContext = null;
	private TvDataParser tvDataParser = null;
	// Highest level map containing all channels...
	private ChannelKeyMap channelMap = new ChannelKeyMap();
	// The url to channels and program information
	private String tvDataUrl = null;
	// Skip channel icons...
	private Boolean skipImages = false;
	private HashMap<String, Boolean> pendingFavorites = new HashMap<String, Boolean>();
	
	public TvDataMaintainer(Context p_context) {
		// Init channel map maintainer
		tvDataParser = new SaxGuideParser(); 	// Default parser
		parentContext = p_context;
		pendingFavorites.clear();
	}
	
	/**
	 * Rebuilds the stored favorite list from the channels currently marked favorite, as keys
	 * joined by ";", e.g. "a;b". An empty channel map stores an empty string, which wipes every
	 * saved favorite.
	 */
	private void saveFavorites() {
		String favorites = "";
		if (!channelMap.isEmpty()) {
			// Iteration order of the map is not defined, so the stored key order can differ
			// between saves.
			for(Channel cm : channelMap.values()) {
				if (cm.getFavorite()) {
					if (favorites.length() > 0) {
						favorites += ";";
					}
					favorites += cm.getChannelKey();
				}
			}
		}
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(parentContext);
		SharedPreferences.Editor editor= settings.edit();
		editor.putString("FAVORITE_CHANNELS", favorites);
		// commit() writes synchronously, so the list is on disk before the method returns.
		editor.commit();
	}
	
	/**
	 * Returns null rather than an empty list when nothing is stored or every entry is blank, so
	 * callers must check for null.
	 */
	private ArrayList<String> loadFavoriteKeys() {
		// Load user settings
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(parentContext);
		String favorites = settings.getString("FAVORITE_CHANNELS", null);
		ArrayList<String> favoriteKeys = new ArrayList<String>();
		if (favorites != null) {
			favoriteKeys.clear();
			// Empty pieces from ";;" or a trailing ";" are skipped below.
			String[] keys = favorites.split(";");
			for(int i = 0; i < keys.length; i++) {
				String key = keys[i];
				if (key != null && key.length() > 0) {
					favoriteKeys.add(key);
				}
			}
		}
		if (favoriteKeys.size() == 0) {
			// Nothing to load
			return null;
		}
		return favoriteKeys;
	}
	
	/**
	 * A channel without its own feed URL falls back to the configured country URL. Returns null if
	 * parsing or closing the stream throws.
	 */
	public final ProgrammeList loadProgramData(Channel p_channel, Date p_date) {
		String tvUrl = p_channel.getFeedUrl();
		if (tvUrl == null || tvUrl.length() == 0) {
			tvUrl = tvDataUrl;
		}
		
		FileCache cm = TvDataRegistryHolder.instance.getFileCache();
		InputStream inStrm = cm.fetchStream( tvUrl + tvDataParser.buildProgramUrl(p_channel, p_date) , false);
		// Try to download from url
		ProgrammeList programList = null;
		try {
			programList = tvDataParser.parsePrograms(inStrm);
			inStrm.close();
			AppLog.log("[TvDataMaintainer]", "Load program data from XML NoNameTVParser");
		} catch (Exception e) {
			programList = null;
			AppLog.log("[TvDataMaintainer]", "Failed to load channels from NoNameTVParser: " + tvDataUrl);
		}
		return programList;

	}
	
	/**
	 * Loads channel data from configured url.
	 * @return the loaded channel map
	 * @throws Exception if no channels could be loaded
	 */
	public final ChannelKeyMap loadChannels(Boolean p_useLocalCopy) throws Exception {		
		// Get channel information
		FileCache cm = TvDataRegistryHolder.instance.getFileCache();
		// The map is only replaced after a non-empty parse, so a failed load keeps the previous
		// channels.
		InputStream inStrm = cm.fetchStream( tvDataUrl + tvDataParser.getBaseUrl() , p_useLocalCopy);
		ChannelKeyMap chmap = tvDataParser.parseChannels(inStrm);
		inStrm.close();
		// Failed to load???
		if (chmap == null) {
			throw new Exception();
		}
		if (chmap.isEmpty()) {
			throw new Exception();
		}
		channelMap.clear();
		channelMap.putAll(chmap);
		// Load favorites
		ArrayList<String> favKeys = loadFavoriteKeys();
		if (favKeys != null) {
			int length = favKeys.size();
			for(int i = 0; i < length; i++) {
				String key = favKeys.get(i);
				Channel c = channelMap.get(key);
				if (c != null) {
					c.setFavorite(true);
				}
			}
		}
		// Clear pending favs
		pendingFavorites.clear();
		return channelMap;
	}
	
	/**
	 * Clears parser cache settings
	 */
	public final void clearParserCache() {
		tvDataParser.reset();
	}
	
	/**
	 * Refresh configuration settings
	 */
	public final void refreshSettings() {
		// Load default settings
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(parentContext);
		String oldTvDataUrl = tvDataUrl;
		// Refresh settings
        tvDataUrl = settings.getString("country_url", null);
        skipImages = settings.getBoolean("skip_channel_icons", false);		
        // A changed or missing URL drops channels, staged favorites and cached files. The null
        // check comes first because compareTo would throw on a null new URL.
        if ((tvDataUrl == null) || (oldTvDataUrl != null && oldTvDataUrl.compareTo(tvDataUrl) != 0)) {
        	AppLog.log("[TvDataMaintainer]", "URL has changed...");        	
			// Force reload of channels...
			channelMap.clear();
			// Clear pending favorites
			pendingFavorites.clear();
			// Clear cached files.
			FileCache cm = TvDataRegistryHolder.instance.getFileCache();
			cm.clearCache();
			// Clear settings...			       	 
			saveFavorites();
        }
	}
	
	
	/**
	 * Changes are only held here until commitFavorites applies and persists them.
	 */
	public final void stageFavorite(String p_key, Boolean p_star) {
		pendingFavorites.put(p_key, p_star);
	}
	
	/**
	 * Clear cached program data.
	 */
	public final void resetParserCache() {
		tvDataParser.reset();
		
	}
	
	
	public final ChannelKeyMap getChannels() {
		return channelMap;
	}
	
	/**
	 * Every staged key must exist in the channel map, otherwise setFavorite is called on null. The
	 * staged set is cleared only after saving.
	 */
	public final void commitFavorites() {
		Channel cm = null;
		Set<String> keys = pendingFavorites.keySet();
		for( String key : keys ) {
			Boolean value = pendingFavorites.get(key);
			cm = channelMap.get(key);
			cm.setFavorite(value);
			AppLog.log("[TvDataMaintainer]", "Commit " + key + " to " + Boolean.toString(value));
		}			
		saveFavorites();
		pendingFavorites.clear();
	}	
	
		 
}
