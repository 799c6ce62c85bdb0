/*
 * Holds the shared TvDataMaintainer, programme ChannelMap, IconHolder and FileCache, reached
 * through TvDataRegistryHolder.instance. Each setter stores its object unchanged. Each getter logs
 * when its field is still null but returns it anyway, so callers such as TvDataMaintainer's
 * loaders get null unless the matching setter ran first.
 */
package se.quararo.tvguide;

/**
 * Subtle singleton instantiation
 *
 */
public final class TvDataRegistry {
	
	// Used by the holder class to create the single instance
	TvDataRegistry() {
		
	}
	
	
	private TvDataMaintainer tvDataM = null;
	private ChannelMap programInfoMap = null;
	private IconHolder ih = null;
	private FileCache fc = null;
	
	
	public final TvDataMaintainer getTvDataMaintainer() {
		if (tvDataM == null) {
			AppLog.log("TvDataMaintainer", "Tried to get null ref of TvDataMaintainer");
		}
		return tvDataM;
	}
	
	public final void setProgramInfoMap(ChannelMap p_map) {
		programInfoMap = p_map;
	}
	
	public final void setTvDataMaintainer(TvDataMaintainer p_tvDataM) {
		tvDataM = p_tvDataM;
	}
	
	public final void setFileCache(FileCache p_fc) {
		fc = p_fc;
	}
	
	public final void setIconHolder(IconHolder p_ih) {
		ih = p_ih;
	}
	

	public final ChannelMap getProgramInfoMap() {
		if (programInfoMap == null) {
			AppLog.log("TvDataMaintainer", "Tried to get null ref of ProgramInfoMap");
		}
		return programInfoMap;
	}
	

	public final FileCache getFileCache() {
		if (fc == null) {
			AppLog.log("TvDataMaintainer", "Tried to get null ref of FileCacheManager");
		}
		return fc;
	}
	
	public final IconHolder getIconHolder() {
		if (ih == null) {
			AppLog.log("TvDataMaintainer", "Tried to get null ref of IconHolder");
		}
		return ih;
	}
	
	
	
}
