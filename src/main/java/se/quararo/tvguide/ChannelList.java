package se.quararo.tvguide;

import java.util.ArrayList;

/**
 * Non-generic list of Channels
 *
 */
final class ChannelList extends ArrayList {
}
