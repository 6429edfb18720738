/*
 * Declares the start and end callbacks of no-track loading, both taking no arguments.
 */
package com.youku.playerservice;

public interface OnNoTrackLoadingStatusListener {
    void onNoTrackStartLoading();

    void onNoTrackEndLoading();
}
