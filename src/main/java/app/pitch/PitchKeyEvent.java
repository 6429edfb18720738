/*
 * Holds one key event as a value: type, note and velocity are fixed at construction, and the two
 * millisecond times stay assignable. equals and hashCode use all five fields, so two events that
 * differ only in a time are unequal.
 */
package app.pitch;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PitchKeyEvent {
  public final int eventType;

  public final int note;

  public final int velocity;

  /**
   * Mutable yet part of equals and hashCode, so changing it while the event is a key in a
   * hash-based collection stops lookups from finding it.
   */
  public long audioTimeMs;

  public long timestampMs;

  @Override
  public boolean equals(@Nullable Object other) {
    if (this == other) return true;
    if (!(other instanceof  PitchKeyEvent)) return false;

    PitchKeyEvent that = ( PitchKeyEvent) other;
    return eventType == that.eventType
      && note == that.note
      && velocity == that.velocity
      && audioTimeMs == that.audioTimeMs
      && timestampMs == that.timestampMs;

  }

  @Override
  public int hashCode() {
    // Folds the fields in declaration order with multiplier 31, and Long.hashCode mixes each
    // time's high and low 32 bits.
    return (
      ((((eventType * 31) + note) * 31 + velocity) * 31 + Long.hashCode(
          audioTimeMs))
        * 31
        + Long.hashCode(timestampMs));
  }

  @NotNull
  @Override
  public String toString() {
    // The evt, nn and vv labels are the text that postKeyEvent writes to its log.
    return "PitchKeyEvent(evt="
      + eventType
      + ", nn="
      + note
      + ", vv="
      + velocity
      + ", audioTimeMs="
      + audioTimeMs
      + ", timestamp="
      + timestampMs
      + ")";
  }

  public PitchKeyEvent( int eventType, int note, int velocity, long audioTimeMs, long timestampMs) {
    this.eventType = eventType;
    this.note = note;
    this.velocity = velocity;
    this.audioTimeMs = audioTimeMs;
    this.timestampMs = timestampMs;
  }

}
