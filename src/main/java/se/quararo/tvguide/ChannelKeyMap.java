package se.quararo.tvguide;

import java.util.HashMap;

/**
 * Map of Channels by channel key
 *
 */
final class ChannelKeyMap extends HashMap<String, Channel> {
}
