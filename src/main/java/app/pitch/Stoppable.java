/*
 * Anything that can stop recording; RecognitionManager keeps its active recorder as one.
 */
package app.pitch;

public interface Stoppable {
    void stopRecord();
}
