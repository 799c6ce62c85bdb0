package se.quararo.tvguide;

import java.util.ArrayList;

/**
 * A named ArrayList type for programmes.
 */
final class ProgrammeList extends ArrayList<Programme> {}
