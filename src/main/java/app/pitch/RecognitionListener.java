/*
 * Receives each recognized pitch, every status change and, as a KeyListener, key events.
 */
package app.pitch;

public interface RecognitionListener extends KeyListener {
    void onPitch(long timestamp, int pitch, float peakDb, float relativeDb, float[] keyArray);

    void onStatusChange(RecognitionStatus recognitionStatus);
}
