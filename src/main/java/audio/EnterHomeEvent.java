/*
 * The event carries nothing; subscribers act on its type alone.
 */
package audio;

/**
 * EventBus event with no fields, posted by GuidePlugin on "guide.back"; SplashActivity then opens the main screen.
 */
public final class EnterHomeEvent {
    public EnterHomeEvent() {}
}
