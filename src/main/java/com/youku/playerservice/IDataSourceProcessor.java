/*
 * Implementations decide, for each SdkVideoInfo, the playlist text returned as one string.
 */
package com.youku.playerservice;

import com.youku.playerservice.data.SdkVideoInfo;

/**
 * Turns play info into the data source text the native player is given.
 */
public interface IDataSourceProcessor {
    String getPlaylist(SdkVideoInfo sdkVideoInfo);
}
