/*
 * Callback that takes each PitchKeyEvent produced while recognizing single notes.
 */
package app.pitch;

public interface KeyListener {
    void onKeyEvent(PitchKeyEvent pitchKeyEvent);
}
