/*
 * Implementations fetch play info and report to the callback's onSuccess or onFailure, and cancel
 * abandons a request in progress. Factory lets a caller obtain a new request object through
 * create.
 */
package com.youku.playerservice;

import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.error.VideoRequestError;

/**
 * Fetches the play info of a PlayVideoInfo; the result goes to the callback once.
 */
public interface VideoInfoRequest {
    void requestVideoInfo(PlayVideoInfo playVideoInfo, Callback callback);

    void cancel();

    interface Callback {
        void onSuccess(SdkVideoInfo sdkVideoInfo);

        void onFailure(VideoRequestError error);
    }

    interface Factory {
        VideoInfoRequest create();
    }
}
