package app.pitch;

/**
 * The recognition contexts a caller can select between.
 */
public enum RecognizeMode {
    Global,
    Calibration,
    Game,
    TestRecognize
}
