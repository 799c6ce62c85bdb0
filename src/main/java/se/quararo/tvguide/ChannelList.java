package se.quararo.tvguide;

import java.util.ArrayList;

/**
 * List of Channels
 *
 */
final class ChannelList extends ArrayList<Channel> {
}
