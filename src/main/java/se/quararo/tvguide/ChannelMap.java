package se.quararo.tvguide;

import java.util.HashMap;

/**
 * A HashMap with no key or value types.
 */
final class ChannelMap extends HashMap {}
