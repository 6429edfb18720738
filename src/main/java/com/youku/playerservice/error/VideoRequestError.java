/*
 * Carries one failed video request: the SdkVideoInfo it concerns, the HTTP response code, an error
 * code, a message or server note, and the connection statistics, each filled by a setter after
 * construction.
 */
package com.youku.playerservice.error;

import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.upsplayer.data.ConnectStat;

public class VideoRequestError {
    public String errMsg;
    public String note;
    public int responseCode;
    /**
     * Stays -1 until setErrorCode is called; ErrorTrack.mapErrorCode combines it with
     * responseCode.
     */
    public int errorCode = -1;
    public SdkVideoInfo videoInfo;
    public int type = 0;
    public String reason;
    public ConnectStat connectStat;


    public VideoRequestError(SdkVideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public final String getReason() {
        return this.reason;
    }

    public final void setResponseCode(int n) {
        this.responseCode = n;
    }

    public final void setConnectStat(ConnectStat stat){
        this.connectStat = stat;
    }

    public final void setNote(String note) {
        this.note = note;
    }

    public final int getResponseCode() {
        return this.responseCode;
    }

    public final void setErrorCode(int n) {
        this.errorCode = n;
    }

    public final void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public final int getErrorCode() {
        return this.errorCode;
    }

    public final SdkVideoInfo getVideoInfo() {
        return this.videoInfo;
    }
}
