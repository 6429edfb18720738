/*
 * A fresh instance per post; the event holds no state.
 */
package audio;

/**
 * EventBus event with no fields, posted by PostEventTask once the offline H5 packages are loaded.
 */
public final class OfflineLoadedEvent {
    public OfflineLoadedEvent() {}
}
