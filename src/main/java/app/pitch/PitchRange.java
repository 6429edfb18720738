package app.pitch;

/**
 * 21 through 108 inclusive gives 88 notes, one per key.
 */
public final class PitchRange {
  // MIDI note numbers of an 88-key piano (A0 to C8)
  public static final kotlin.ranges.IntRange noteRange = new kotlin.ranges.IntRange(21, 108);
}
