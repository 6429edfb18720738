/*
 * PitchRecorder's two states; run sets Recording, then returns to Idle.
 */
package app.pitch;

public enum RecordState {
  Recording,
  Idle;

}
