/*
 * Empty event type; RecognitionManager subscribes to it on the EventBus to restart a running
 * session.
 */
package app.pitch;

public final class AudioCardResetEvent {
}
