/*
 * Play request callbacks: one when a request begins, then one carrying either the fetched
 * SdkVideoInfo or the VideoRequestError.
 */
package com.youku.playerservice;

import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.error.VideoRequestError;

public interface OnPlayRequestEvent {
    void onNewRequest();

    void onGetVideoInfoSuccess(SdkVideoInfo sdkVideoInfo);

    void onGetVideoInfoFailed(VideoRequestError error);
}
