package se.quararo.tvguide;

import java.util.ArrayList;

/**
 * A named ArrayList type for programmes, not generic, so elements need casting.
 */
final class ProgrammeList extends ArrayList {}
