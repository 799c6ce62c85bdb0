/*
 * Class initialization creates the one settings object on first access to INSTANCE.
 */
package se.quararo.tvguide;

final class TvGuideSettingsHolder {
	static final TvGuideSettings INSTANCE = new TvGuideSettings();
}
