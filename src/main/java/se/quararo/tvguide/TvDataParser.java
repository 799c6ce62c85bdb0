/*
 * Contract for guide feed parsers: URLs for the channel list and per-channel programmes, stream
 * parsing, and reset of cached state.
 */
package se.quararo.tvguide;

import java.io.InputStream;
import java.util.Date;

public abstract class TvDataParser {

	public abstract String getBaseUrl();

	public abstract ProgrammeList parsePrograms(InputStream p_stream);

	public abstract ChannelKeyMap parseChannels(InputStream p_stream);

	public abstract String buildProgramUrl(Channel p_channel, Date p_date);

	public abstract void reset();

}
