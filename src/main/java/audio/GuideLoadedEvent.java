/*
 * Instances are interchangeable; only the class tells subscribers what happened.
 */
package audio;

/**
 * EventBus event with no fields, posted by GuidePlugin on "guide.loadFinish".
 */
public final class GuideLoadedEvent {
    public GuideLoadedEvent() {}
}
