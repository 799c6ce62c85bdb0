package se.quararo.tvguide;

import java.util.HashMap;

/**
 * Map of Channels by channel key
 *
 */
final class ChannelMap2 extends HashMap<String, Channel> {
}
