/*
 * Declares an empty final class with no fields or methods.
 */
package se.quararo.tvguide;

public final class EmptyPlaceholder {}
