/*
 * Pairs a request error, left null when no request failed, with an int code. Both fields stay
 * writable after construction.
 */
package com.youku.playerservice.statistics;

import com.youku.playerservice.error.VideoRequestError;

/**
 * The error a beforePlay record reports: the failed request, if any, and the code.
 */
public class TrackVpmErrorInfo {
    public VideoRequestError requestError;
    public int errorCode;

    public TrackVpmErrorInfo(VideoRequestError requestError, int errorCode) {
        this.requestError = requestError;
        this.errorCode = errorCode;
    }
}
