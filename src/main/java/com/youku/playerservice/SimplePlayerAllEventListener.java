/*
 * Implements every method of both listener interfaces as a no-op, so a subclass overrides only the
 * events it cares about. The class is abstract even though it has no abstract methods, which means
 * it is used through a subclass, often an anonymous one. Methods returning boolean answer false by
 * default.
 */
package com.youku.playerservice;

import android.media.MediaPlayer;

import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.error.VideoRequestError;
import com.youku.uplayer.AssSubtitle;

/**
 * Both listener kinds with empty bodies, for a listener that takes only the events it needs.
 */
public abstract class SimplePlayerAllEventListener implements PlayEventListener, PlayStatisticListener {
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    /**
     * False tells MediaPlayer the error was not handled, so its completion listener is then
     * called.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    }

    /**
     * Both heartbeat kinds are ignored unless overridden.
     */
    @Override
    public void onHeartbeatHls() {
    }

    @Override
    public void onHeartbeatNormal() {
    }

    @Override
    public void onNewRequest() {
    }

    @Override
    public void onGetVideoInfoSuccess(SdkVideoInfo sdkVideoInfo) {
    }

    @Override
    public void onGetVideoInfoFailed(VideoRequestError error) {
    }

    @Override
    public void onNoTrackStartLoading() {
    }

    @Override
    public void onNoTrackEndLoading() {
    }

    @Override
    public void onRealVideoCompletion() {
    }

    /**
     * Both values are in milliseconds, going by their names.
     */
    @Override
    public void onCurrentPositionUpdate(int positionMs, int durationMs) {
    }

    @Override
    public void onPreviewChange(Object preview) {
    }

    @Override
    public void onPreviewEnd() {
    }

    @Override
    public void onScreenShotError(int code) {
    }

    @Override
    public void onScreenShotFinished() {
    }

    @Override
    public void onScreenShotProgress(int progress) {
    }

    @Override
    public void onCombineError(int code) {
    }

    @Override
    public void onCombineProgress(int progress) {
    }

    @Override
    public void onCombineVideoFinish() {
    }

    /**
     * All six ad start and end hooks, pre, post and mid, return false. A subclass needing another
     * answer must override each one.
     */
    @Override
    public boolean onStartPlayAD(int index) {
        return false;
    }

    @Override
    public boolean onEndPlayAD(int index) {
        return false;
    }

    @Override
    public boolean onStartPlayPostAD(int index) {
        return false;
    }

    @Override
    public boolean onEndPlayPostAD(int index) {
        return false;
    }

    @Override
    public void onCountUpdate(int count) {
    }

    @Override
    public boolean onStartPlayMidAD(int index) {
        return false;
    }

    @Override
    public boolean onEndPlayMidAD(int index) {
        return false;
    }

    @Override
    public void onLoadingMidADStart() {
    }

    @Override
    public void onRealVideoStart() {
    }

    /**
     * This is the no-argument loading start; the statistics overload taking an Object is defined
     * separately below.
     */
    @Override
    public void onStartLoading() {
    }

    @Override
    public void onEndLoading(Object data) {
    }

    @Override
    public void onTimeOut() {
    }

    @Override
    public void onNotifyChangeVideoQuality() {
    }

    @Override
    public void onSpeedUpdate(int speed) {
    }

    @Override
    public void onQualityChangeSuccess() {
    }

    @Override
    public void onQualitySmoothChangeFail() {
    }

    @Override
    public void onVideoSliceStart(int index, int position) {
    }

    @Override
    public void onVideoSliceEnd(int index, int position) {
    }

    @Override
    public void onSubtitleUpdate(AssSubtitle subtitle) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onSeeking() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPreparing() {
    }

    @Override
    public void onPlayInfo(int what, int arg1, int arg2, Object obj) {
    }

    @Override
    public void onInfo(int what, int arg1, int arg2, Object obj, long time) {
    }

    @Override
    public void onVideoIndexUpdate(int index, int ip) {
    }

    @Override
    public void onVideoRealIpUpdate(int index, int ip) {
    }

    @Override
    public void onVideoConnectDelay(int ms) {
    }

    @Override
    public void onAdConnectDelay(int ms) {
    }

    @Override
    public void onVideo302Delay(int ms) {
    }

    @Override
    public void onAd302Delay(int ms) {
    }

    @Override
    public void onIsInitial(int value) {
    }

    @Override
    public void onDropVideoFrames(int count) {
    }

    /**
     * This is the five-argument statistics error, an overload of the MediaPlayer onError above.
     * Overriding one does not affect the other.
     */
    @Override
    public void onError(MediaPlayer mp, int what, int extra, int msg, Object obj) {
    }

    @Override
    public void onReceivePlayByPreload(String vid) {
    }

    @Override
    public void onVideoCurrentIndexUpdate(int index) {
    }

    @Override
    public void onCdnSwitch() {
    }

    @Override
    public void onCpuUsage(int usage) {
    }

    /**
     * The statistics interface's loading start, kept apart from the no-argument version.
     */
    @Override
    public void onStartLoading(Object obj) {
    }

    /**
     * Not declared by either interface, so it has no override annotation. Callers reach it only
     * through this class's type.
     */
    public void onRequestRestart() {
    }
}
