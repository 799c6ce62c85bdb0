package se.quararo.tvguide;

import java.util.HashMap;

/**
 * Non-generic map of Channels
 *
 */
final class ChannelMap2 extends HashMap {
}
