package se.quararo.tvguide;

import java.util.HashMap;

/**
 * Map from channel key to that channel's ProgrammeList.
 */
final class ChannelMap extends HashMap<String, ProgrammeList> {}
