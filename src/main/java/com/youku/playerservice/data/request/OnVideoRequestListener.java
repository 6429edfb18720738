/*
 * Receives one video request's outcome: the SdkVideoInfo on success or the VideoRequestError on
 * failure.
 */
package com.youku.playerservice.data.request;

import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.error.VideoRequestError;

public interface OnVideoRequestListener {
    void onSuccess(SdkVideoInfo sdkVideoInfo);

    void onError(VideoRequestError error);
}
