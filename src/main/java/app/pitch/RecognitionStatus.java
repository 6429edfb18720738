package app.pitch;

/**
 * RecognitionManager.setStatus notifies listeners only when this value actually changes.
 */
public enum RecognitionStatus {
    Idle,
    Recognizing
}
