/*
 * Playback callbacks: onStart after the player starts, onCompletion when playback ends.
 */
package app.h5.plugin;

public interface PlaybackListener {

    void onCompletion();

    void onStart();
}
