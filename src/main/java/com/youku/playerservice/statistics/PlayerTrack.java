/*
 * Collects playback statistics for a Player by registering one listener object for its play and
 * statistic events and forwarding each event to the current Track session. Most handlers read
 * player state (video info, play info, cache type, play type) on the calling thread, then post the
 * real work to a dedicated HandlerThread, so posted work runs one task at a time in posting order.
 * onNewRequest closes the previous session and creates a fresh Track, and the other handlers use
 * that track. onDestroy posts the final play-code report and then quits the thread. Heartbeat data
 * is forwarded only when the remote config enables a HeartBeatReporter.
 */
package com.youku.playerservice.statistics;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;

import com.youku.antitheftchain.interfaces.AntiTheftChainClientType;
import com.youku.player.util.Logger;
import com.youku.player.util.OrangeConfigProxy;
import com.youku.playerservice.PlayVideoInfo;
import com.youku.playerservice.Player;
import com.youku.playerservice.SimplePlayerAllEventListener;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.error.VideoRequestError;
import com.youku.playerservice.util.MappingTable;
import com.youku.playerservice.util.PlayerUtil;
import com.youku.playerservice.util.TLogUtil;
import com.youku.playerservice.util.Util;
import com.youku.playerservice.util.concurrent.Callable;
import com.youku.uplayer.LogTag;
import com.youku.uplayer.PlayerErrorMsg;
import com.youku.uplayer.PlayerLoadingEndMsg;
import com.youku.uplayer.PlayerLoadingMsg;
import com.youku.upsplayer.module.AntiTheftChainUtLogType;
import com.youku.upsplayer.util.AntiTheftChainUtUtil;

public class PlayerTrack {
    /**
     * Current session. It is null until the first onNewRequest task runs, and is replaced on the
     * track thread for each new request or loop play. reportPlayCode returns early while it is
     * null.
     */
    public Track track;
    public Player player;
    public Activity activity;
    public Context context;
    /**
     * Sampled in each onNewRequest task. onGetVideoInfoFailed reads it to choose 29200 rather than
     * 0 as the timeout passed with the error info.
     */
    public boolean networkAvailable;
    /**
     * Set by the first pre-ad start event (8001) and cleared by the next real-video start (8002).
     * While it is set, further 8001 events and that closing 8002 skip updateCosts, so costs are
     * parsed once per start sequence.
     */
    public boolean preAdPlaying;
    public HeartBeatReporter heartBeatReporter;
    /**
     * Queried with the argument "isAdShowing". Only a case-insensitive "true" reply counts as an
     * ad showing, and an unset callback means no ad.
     */
    public Callable<String> adShowingCallback;
    /**
     * Started in the constructor and quit in onDestroy. Every task from runOnTrackThread runs on
     * its looper.
     */
    public final HandlerThread trackThread = new HandlerThread("PlayerTrack-Thread");
    public final Handler trackHandler;

    public PlayerTrack(Activity context, Player player) {
        // The thread must be running before getLooper can hand the Handler a looper, so start
        // comes first.
        trackThread.start();
        trackHandler = new Handler(trackThread.getLooper());
        this.player = player;
        this.activity = context;
        this.context = activity.getApplicationContext();
        // eventListener is assigned by a field initializer, which runs before the constructor
        // body, so the same non-null object is registered for both event kinds here.
        this.player.addPlayEventListener(eventListener);
        this.player.addPlayStatisticListener(eventListener);
        // The comparison is exact and case-sensitive. Any value other than "true" leaves
        // heartBeatReporter null, and all heartbeat forwarding becomes a no-op.
        boolean heartbeat = OrangeConfigProxy.getInstance().getConfig(
                "player_common_config", "enable_heartbeat", "true").equals("true");
        if (heartbeat) {
            heartBeatReporter = new HeartBeatReporter(this.player);
        }
    }

    public final Player getPlayer() {
        return player;
    }

    /**
     * Receives the extra value of info event 60001. It does nothing when heartbeat is disabled.
     */
    private void reportHeartBeatInterval(int incomeInterval) {
        if (null != heartBeatReporter) {
            heartBeatReporter.setNetWorkIncome(incomeInterval);
        }
    }

    /**
     * Receives the raw obj of info event 60002 and passes it through unparsed.
     */
    private void reportHeartBeatSpeed(Object speedString){
        if (null != heartBeatReporter) {
            heartBeatReporter.setNetWorkSpeed(speedString);
        }
    }

    /**
     * 当播放的视频在线切换后，原视频所做的处理
     */
    private void trackVideoSwitch(int cachetype, int playType, SdkVideoInfo oldVideo) {
        Logger.d("[Statistics-Track]PlayerTrack",
                "trackVideoSwitch ");
        // Only a session whose real video has started is closed. In play mode 3 the play code is
        // skipped, but the video end is still reported. oldVideo is the info captured before the
        // task was posted.
        if (track != null && track.realVideoStarted) {
            if (player.getPlayerConfig().getPlayMode() != 3) {
                reportPlayCode(false, cachetype, playType, oldVideo.getPlayVideoInfo(), oldVideo);
            }
            track.reportVideoEnd(oldVideo);
        }
    }

    /**
     * Sends one or two play-code reports describing how the session ended. Each report writes its
     * label and code into playVideoInfo's extras bundle before sendErrorInfo, so the bundle holds
     * the last code sent.
     */
    public final void reportPlayCode(boolean bReportVideoEnd, int cachetype, int playType,
        PlayVideoInfo playVideoInfo, SdkVideoInfo sdkVideoInfo) {
        if (null == track) {
            return;
        }

        // The label tells the two callers apart: true comes from onDestroy, and false comes from a
        // switch to another video.
        String playVideoInfoStr = bReportVideoEnd == true ? "返回" : "切集";
        playVideoInfo.getExtras().putString("playVideoInfo", playVideoInfoStr);

        // Cache types 0 and 1 count as success and always yield -998. All other cache types go
        // through the ad and started checks.
        boolean success = (cachetype == 0)
            || (cachetype == 1);
        // errorTrack is cleared once, before any code in this call is sent, so in the ad case both
        // reports follow the same clear.
        track.errorTrack.clear();
        if (success) {
            String playCode = "-998";
            playVideoInfo.getExtras().putString("playCode", playCode);
            track.sendErrorInfo(playVideoInfo, sdkVideoInfo, null);
        } else {
            // This is not exclusive. When an ad is showing, -995 is sent and then a second code
            // from the started branch below is sent as well.
            if (isAdShowing()) {
                String playCode = "-995";
                playVideoInfo.getExtras().putString("playCode", playCode);
                track.sendErrorInfo(playVideoInfo, sdkVideoInfo, null);
            }
            // When the real video has started, the code depends on playType: 1 gives -993, 2 gives
            // -994, and anything else gives -991. The video end is reported after it. A session
            // that has not started gets -997 and no end report.
            if (track.realVideoStarted) {
                String playCode = "-991";
                if (playType == 2 || playType == 1) {
                    if (playType == 1) {
                        playCode = "-993";
                    } else if (playType == 2) {
                        playCode = "-994";
                    }
                }
                playVideoInfo.getExtras().putString("playCode", playCode);
                track.sendErrorInfo(playVideoInfo, sdkVideoInfo, null);
                // Only this branch reports the video end. The -998 success path and the -997
                // not-started path send a code without an end report.
                track.reportVideoEnd(sdkVideoInfo);
            } else {
                String playCode = "-997";
                playVideoInfo.getExtras().putString("playCode", playCode);
                track.sendErrorInfo(playVideoInfo, sdkVideoInfo, null);
            }
        }
    }

    private boolean isAdShowing() {
        if (null != adShowingCallback) {
            return "true".equalsIgnoreCase(adShowingCallback.call("isAdShowing"));
        } else {
            return false;
        }

    }

    // Error types whose extra code marks a network error
    public static boolean isRetryableError(int what, int extra) {
        // Both conditions must hold. For example, what 1006 with extra 30500 is retryable, while
        // what 1006 with extra 40000, or what 1000 with extra 30500, is not. The extra ranges are
        // 30000 to 39999, 11010 to 11017 inclusive, and exactly 14000.
        boolean errorType = what == 1006 || what == 1010 || what == 2004 || what == 1023 || what == 1111;
        boolean networkExtra = (extra >= 30000 && extra < 40000)
                || (extra >= 11010 && extra <= 11017)
                || extra == 14000;
        return errorType && networkExtra;
    }

    private void runOnTrackThread(Runnable runnable) {
        // Handler.post returns false and drops the runnable once the looper has quit, so events
        // arriving after onDestroy are not processed.
        trackHandler.post(runnable);
    }

    public SimplePlayerAllEventListener eventListener = new SimplePlayerAllEventListener() {

        @Override
        public void onNewRequest() {
            Logger.d("[Statistics-Track]PlayerTrack", "onNewRequest");
            // State is read on the calling thread before posting, so the task works with the video
            // that was current when the request arrived. That value is the one trackVideoSwitch
            // closes.
            final SdkVideoInfo oldVideo = getPlayer().getVideoInfo();
            final int cacheType = getPlayer().getCacheType();
            final int playType = getPlayer().getPlayType();
            final PlayTimeTrack playTimeTrack = getPlayer().getPlayTimeTrack();
            runOnTrackThread(new Runnable() {
                @Override
                public void run() {
                    trackVideoSwitch(cacheType, playType, oldVideo);
                    // The new Track is created only after the old session's end has been reported
                    // within this same task. Swapping these steps would close the fresh session
                    // instead of the old one.
                    track = new Track(context, getPlayer(), PlayerTrack.this);
                    track.resetSession();
                    networkAvailable = Util.isNetworkAvailable(context);
                    // Request-end timing is recorded on the new track's time tracker right after
                    // its session reset.
                    track.getPlayTimeTrack().onEndReqUps();
                    if (playTimeTrack != null) {
                        getPlayer().getPlayTimeTrack().onPlayRequest();
                    }
                }
            });
        }

        @Override
        public void onGetVideoInfoFailed(final VideoRequestError error) {
            final SdkVideoInfo oldVideo = getPlayer().getVideoInfo();
            final PlayVideoInfo playVideoInfo = getPlayer().getPlayVideoInfo();
            runOnTrackThread(new Runnable() {
                @Override
                public void run() {
                    String code = Integer.toString(error.getErrorCode());
                    // For example, if the last onNewRequest found no network, the error info
                    // carries 29200. Otherwise it carries 0.
                    int timeout = networkAvailable ? 0 : 29200;
                    // getErrorCode prefers the mapped code. Error 51 is reported as "20051", 40100
                    // stays "40100", and 1006 maps to null and falls back to the raw "1006".
                    playVideoInfo.getExtras().putString("playCode", getErrorCode(code, error));
                    track.sendErrorInfo(playVideoInfo, oldVideo,
                        new TrackVpmErrorInfo(error, timeout));
                    // Set after the error info is sent, on the same track instance.
                    track.reported = true;
                }
            });
        }

        @Override
        public void onSeeking() {
            // Runs directly on the caller's thread, unlike most handlers, so it touches track
            // outside the track thread.
            track.oneChangeTrack.onSeekStart();
        }

        @Override
        public void onDestroy() {
            // Values are captured before posting because the final report runs later on the track
            // thread.
            final SdkVideoInfo oldVideo = getPlayer().getVideoInfo();
            final PlayVideoInfo playVideoInfo = getPlayer().getPlayVideoInfo();
            final int playType = getPlayer().getPlayType();
            final int cacheType = getPlayer().getCacheType();
            runOnTrackThread(new Runnable() {
                @Override
                public void run() {
                    reportPlayCode(true, cacheType, playType, playVideoInfo, oldVideo);
                }
            });
            try {
                // quitSafely still runs tasks already due, including the reportPlayCode task
                // posted just above, before the looper stops. A Thread cannot be started twice, so
                // this instance reports nothing further after destroy.
                getTrackThread().quitSafely();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCurrentPositionUpdate(final int currentPosition, final int totalDuration) {
            runOnTrackThread(new Runnable() {
                @Override
                public void run() {
                    if (heartBeatReporter != null) {
                        // Called on every position update. reportIfDue decides whether a heartbeat
                        // is actually sent.
                        heartBeatReporter.reportIfDue();
                    }
                    track.oneChangeTrack.onPositionUpdate(currentPosition);
                }
            });
        }

        @Override
        public void onVideoCurrentIndexUpdate(final int videoIndex) {
            runOnTrackThread(new Runnable() {
                @Override
                public void run() {
                    Logger.d("[Statistics-Track]PlayerTrack", "onVideoCurrentIndexUpdate ------> "
                        + videoIndex);
                    track.vvTrack.setSegmentIndex(videoIndex);
                }
            });
        }

        @Override
        public void onVideoRealIpUpdate(final int currentNum, final int netaddr) {
            runOnTrackThread(new Runnable() {
                @Override
                public void run() {
                    Logger.d("[Statistics-Track]PlayerTrack", "onVideoRealIpUpdate:" + currentNum
                            + "  " + netaddr);
                    TLogUtil.logPlayFlow("视频播放第" + currentNum + "分片，ip ：" + netaddr);
                    // Without video info, both the dotted IP text on the video info and vvTrack's
                    // segment/IP update are skipped. When info is present, vvTrack receives the
                    // raw int address.
                    if (null != getPlayer().getVideoInfo()) {
                        getPlayer().getVideoInfo().setExtraInfo(PlayerUtil.intToIp(netaddr));
                        track.vvTrack.setSegmentIndexAndIp(currentNum, netaddr);
                    }
                }
            });

        }

        @Override
        public void onGetVideoInfoSuccess(SdkVideoInfo sdkVideoInfo) {
            runOnTrackThread(new Runnable() {
                @Override
                public void run() {
                    // Timings are reset, then the request-end and video-got times are copied from
                    // the player's own tracker. If the second copy throws, videoGettedTime keeps
                    // its value from after the reset.
                    track.getPlayTimeTrack().resetTimes();
                    track.getPlayTimeTrack().endReqUpsTime = getPlayer().getPlayTimeTrack().endReqUpsTime;
                    try {
                        track.getPlayTimeTrack().videoGettedTime = getPlayer().getPlayTimeTrack().videoGettedTime;
                    } catch (Exception e) {
                        //ignore
                    }
                }
            });
        }

        @Override
        public void onRequestRestart() {
            runOnTrackThread(new Runnable() {
                @Override
                public void run() {
                    // A restarted request clears all timings on the current track.
                    track.getPlayTimeTrack().resetTimes();
                }
            });
        }

        @Override
        public void onStart() {
            runOnTrackThread(new Runnable() {
                @Override
                public void run() {
                    Logger.d("[Statistics-Track]PlayerTrack", "onStart ");
                    // Marks the start of request timing and of vvTrack play time. onRealVideoStart
                    // marks vvTrack play start again once real content begins.
                    track.getPlayTimeTrack().onStartReqUps();
                    track.vvTrack.markPlayStart();
                }
            });
        }

        @Override
        public void onPause() {
            runOnTrackThread(new Runnable() {
                @Override
                public void run() {
                    track.vvTrack.pausePlayTime();
                }
            });
        }

        @Override
        public void onRealVideoStart() {
            // One captured video info feeds both the start report and the VODSTART log, taking
            // antiTheftBean from that info.
            final SdkVideoInfo oldVideo = getPlayer().getVideoInfo();
            runOnTrackThread(new Runnable() {
                @Override
                public void run() {
                    Logger.d("[Statistics-Track]PlayerTrack", "onRealVideoStart");
                    track.getPlayTimeTrack().onRealVideoStart();
                    track.vvTrack.markPlayStart();
                    // Track's own start handling runs before reportVideoStart within the same
                    // task.
                    track.onRealVideoStart();
                    track.reportVideoStart(oldVideo);
                    AntiTheftChainUtUtil.utlog(AntiTheftChainClientType.Internal,
                            AntiTheftChainUtLogType.VODSTART, oldVideo.antiTheftBean);
                }
            });
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            SdkVideoInfo oldVideo = getPlayer().getVideoInfo();
            // Runs on the caller's thread with freshly read video info, without posting.
            track.oneChangeTrack.onSeekComplete(oldVideo);
        }

        @Override
        public boolean onError(MediaPlayer mediaPlayer, final int what, final int extra) {
            final SdkVideoInfo oldVideo = getPlayer().getVideoInfo();
            final PlayVideoInfo playVideoInfo = getPlayer().getPlayVideoInfo();
            runOnTrackThread(new Runnable() {
                @Override
                public void run() {
                    Logger.d("[Statistics-Track]PlayerTrack", "onError  what=" + what + " extra="
                            + extra);
                    TLogUtil.logPlayFlow("播放器出现错误" + " MediaPlayer onError" + " what=" + what + " extra=" + extra);

                    // What 400 is skipped entirely: no error report and no video-end report.
                    if(what == 400){
                        Logger.d("[Statistics-Track]PlayerTrack", "MEDIA_LOADING_NO_NETWORK, do not report");
                        return;
                    }

                    // This overload reports only non-retryable errors, while the five-argument
                    // overload reports only retryable ones. Both report the video end.
                    if (!isRetryableError(what, extra)) {
                        track.reportError(what, extra, playVideoInfo, oldVideo);
                    }
                    track.reportVideoEnd(oldVideo);
                }
            });
            // Returns at once, before the posted task has run.
            return false;
        }

        @Override
        public void onError(MediaPlayer mediaPlayer, final int what, final int extra, final int msg, final Object obj) {
            final SdkVideoInfo oldVideo = getPlayer().getVideoInfo();
            final PlayVideoInfo playVideoInfo = getPlayer().getPlayVideoInfo();
            runOnTrackThread(new Runnable() {
                @Override
                public void run() {
                    Logger.d("[Statistics-Track]PlayerTrack", "onError  what=" + what + " extra="
                            + extra + "， msg =" + msg);
                    if (isRetryableError(what, extra)) {
                        Logger.d("[Statistics-Track]PlayerTrack",
                                "播放器出现网络错误" + " MediaPlayer onError" + " ，what=" + what + "， extra="
                                        + extra + "， msg =" + msg);
                        TLogUtil.logPlayInfo(context, "播放器出现网络错误", what, extra, msg);
                        // Extra 14000 stores the raw obj text in the shared MappingTable under key
                        // 14000. Other retryable extras parse a non-null obj into errorTrack
                        // before reportError runs.
                        if (extra == 14000) {
                            MappingTable.getTable().put(14000, String.valueOf(obj));
                        } else {
                            if (obj != null) {
                                PlayerErrorMsg errorInfo = PlayerErrorMsg.creat(String.valueOf(obj));
                                track.errorTrack.setErrorMsg(errorInfo);
                            }
                        }
                        track.reportError(what, extra, playVideoInfo, oldVideo);
                    }
                    // Reached for every error here, retryable or not, so each one ends the video.
                    track.reportVideoEnd(oldVideo);
                }
            });
        }

        @Override
        public void onInfo(final int what, final int extra, final int msg, final Object obj, final long native_MainThread) {
            final PlayVideoInfo playVideoInfo = getPlayer().getPlayVideoInfo();
            // This runs on the caller's thread, for the loop-play event only.
            // Bundle.getInt gives 0 when the key is absent, so the first loop play stores 1.
            if (what == 3200) {
                int playIndex = playVideoInfo.getExtras().getInt("loopPlayIndex") + 1;
                playVideoInfo.getExtras().putInt("loopPlayIndex", playIndex);
            }
            runOnTrackThread(new Runnable() {
                @Override
                public void run() {
                    Logger.d("[Statistics-Track]PlayerTrack", "onInfo:" + what + " arg1:" + extra + " arg2:" + msg + " obj:" + String.valueOf(obj) + " native_MainThread:" + native_MainThread );
                    switch (what) {
                        case 3200:
                            Logger.d("[Statistics-Track]PlayerTrack", "MEDIA_INFO_LOOP_PLAY is received " + String.valueOf(obj));
                            // Loop play reuses the session handlers. Called from the track thread,
                            // each of them posts its own task behind this one, so the previous
                            // loop's session is closed and a new one starts before the real-video
                            // start is recorded.
                            onNewRequest();
                            onRealVideoStart();
                            break;
                        case 60001:
                            Logger.d("[Statistics-Track]PlayerTrack", "MEDIA_INFO_HEARTBEAT_INCOMEINTERVAL is received " + extra);
                            reportHeartBeatInterval(extra);
                            break;
                        case 60002:
                            Logger.d("[Statistics-Track]PlayerTrack", "MEDIA_INFO_HEARTBEAT_DOWNLOADSPEEDS is received " + String.valueOf(obj));
                            reportHeartBeatSpeed(obj);
                            break;
                        case 8002:
                            Logger.d(LogTag.TAG_TIME, "MEDIA_PREPARE_REAL_VIDEO_START obj:" + String.valueOf(obj) + "native_MainThread:" + native_MainThread );
                            Logger.d(LogTag.TAG_TIME, "IsPlayFromCache:" + extra );
                            // For 8002, extra and msg are stored in the extras as isPlayFromCache
                            // and enableAASC. msg also goes to the heartbeat reporter when one
                            // exists.
                            playVideoInfo.getExtras().putInt("isPlayFromCache", extra);
                            playVideoInfo.getExtras().putInt("enableAASC", msg);
                            if (heartBeatReporter != null) {
                                heartBeatReporter.setAascEnabled(msg);
                            }
                            //只在前贴广告第一贴解析底层上报的埋点
                            if(!preAdPlaying)
                                track.vvTrack.updateCosts(obj, native_MainThread);
                            preAdPlaying = false;
                            break;
                        case 8001:
                            Logger.d(LogTag.TAG_TIME, "MEDIA_PREPARE_PRE_AD_START obj:" + String.valueOf(obj) + "native_MainThread:" + native_MainThread );
                            //只在前贴广告第一贴解析底层上报的埋点
                            if(!preAdPlaying) {
                                Logger.d(LogTag.TAG_TIME, "只在前贴广告第一贴解析底层上报的埋点");
                                track.vvTrack.updateCosts(obj, native_MainThread);
                                preAdPlaying = true;
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        @Override
        public void onCdnSwitch() {
            runOnTrackThread(new Runnable() {
                @Override
                public void run() {
                    Logger.d("[Statistics-Track]PlayerTrack",
                            "setOnCdnSwitchListener ------> onCdnSwitch");
                    // Runs on the track thread, so the CDN switch is marked on whichever track is
                    // current when the task runs.
                    track.markCdnShifted();
                }
            });

        }

        @Override
        public void onStartLoading(final Object obj) {
            runOnTrackThread(new Runnable() {
                @Override
                public void run() {
                    Logger.d("[Statistics-Track]PlayerTrack", "onStartLoading ----> obj:" + String.valueOf(obj));
                    // A null payload leaves errorTrack's loading message unchanged.
                    if (obj != null) {
                        PlayerLoadingMsg loadingMsg = PlayerLoadingMsg.creat(String.valueOf(obj));
                        track.errorTrack.setLoadingMsg(loadingMsg);
                    }
                }
            });
        }

        @Override
        public void onEndLoading(final Object obj) {
            final SdkVideoInfo oldVideo = getPlayer().getVideoInfo();
            runOnTrackThread(new Runnable() {
                @Override
                public void run() {
                    Logger.d("[Statistics-Track]PlayerTrack", "onEndLoading ");
                    Logger.d(LogTag.TAG_PLAYER, "onEndLoading ----> obj:" + String.valueOf(obj));
                    if (obj != null) {
                        PlayerLoadingEndMsg endLoadingMsg = PlayerLoadingEndMsg.creat(String.valueOf(obj));
                        // The end-loading message is parsed only for a non-null payload, but the
                        // impairment is ended either way.
                        track.onLoadingEnd(endLoadingMsg);
                    }
                    track.impairmentTrack.endImpairment(oldVideo);
                }
            });
        }

        @Override
        public void onStartLoading() {
            runOnTrackThread(new Runnable() {
                @Override
                public void run() {
                    // While an ad is showing, no impairment is begun. The overload that takes a
                    // payload has no such check.
                    if (isAdShowing()) {
                        Logger.d("[Statistics-Track]PlayerTrack", "adv onStartLoading, just show loading.");
                        return;
                    }
                    Logger.d("[Statistics-Track]PlayerTrack", "onStartLoading ");
                    track.impairmentTrack.beginImpairment();
                }
            });
        }

        @Override
        public void onQualitySmoothChangeFail() {
            // Called directly on the caller's thread with false. The success path at
            // onQualityChangeSuccess passes true.
            track.reportOneChange(false);
        }

        @Override
        public void onTimeOut() {
            final SdkVideoInfo sdkVideoInfo = getPlayer().getVideoInfo();
            runOnTrackThread(new Runnable() {
                @Override
                public void run() {
                    // A timeout ends the video on the track without sending any play code.
                    track.reportVideoEnd(sdkVideoInfo);
                }
            });
        }

        @Override
        public void onDropVideoFrames(int totalFrames) {
            runOnTrackThread(new Runnable() {
                @Override
                public void run() {
                    // Counts one frame loss per callback, whatever totalFrames holds.
                    track.impairmentTrack.countFrameLoss();
                }
            });
        }

        @Override
        public void onReceivePlayByPreload(final String url) {
            runOnTrackThread(new Runnable() {
                @Override
                public void run() {
                    Logger.d("[Statistics-Track]PlayerTrack", "OnPreLoadPlayListener");
                    // Marks the current track as played from preload. A new request creates a new
                    // Track.
                    track.preload = true;
                }
            });
        }

        @Override
        public void onRealVideoCompletion() {
            final SdkVideoInfo sdkVideoInfo = getPlayer().getVideoInfo();
            runOnTrackThread(new Runnable() {
                @Override
                public void run() {
                    Logger.d("[Statistics-Track]PlayerTrack", "onRealVideoCompletion ");
                    track.reportVideoEnd(sdkVideoInfo);
                }
            });
        }

        @Override
        public void onQualityChangeSuccess(){
            track.reportOneChange(true);
        }

        @Override
        public void onPreparing() {
            runOnTrackThread(new Runnable() {
                @Override
                public void run() {
                    // Preparing restarts request timing, the same call onStart makes.
                    track.getPlayTimeTrack().onStartReqUps();
                }
            });
        }

        // Returns the mapped code when mapErrorCode gives one, and otherwise the raw code text.
        // The null check on playCode affects only the log line.
        private String getErrorCode(String playCode, VideoRequestError error) {
            Logger.d("[Statistics-Track]PlayerTrack", "getErrorCode code="
                    + (playCode != null ? playCode : ""));
            String newCode = null != error ? mapErrorCode(error) : null;
            if (newCode != null) {
                return newCode;
            }
            return playCode;
        }

        // The listed codes return null, so the caller keeps the raw code. Codes 40000 to 49999 are
        // kept as-is, other positive codes are offset by 20000 (for example, 50000 becomes
        // "70000"), and zero or negative codes return null, so -3 is reported as "-3".
        private String mapErrorCode(VideoRequestError error) {
            if (null == error) {
                return null;
            }
            int errorCode = error.getErrorCode();
            Logger.d("[Statistics-Track]PlayerTrack", "getError code=" + errorCode);
            switch (errorCode) {
                case 1010:
                case 2004:
                case 1002:
                case 1006:
                case 1007:
                case 1009:
                case 1111:
                case 3001:
                case 1023:
                case 30000:
                    return null;
            }

            if (errorCode >= 40000
                    && errorCode < 50000) {
                return String.valueOf(errorCode);
            } else if (errorCode > 0) {
                return String.valueOf(20000 + errorCode);
            }

            return null;
        }

    };

    /**
     * Used by onDestroy to quit the track thread.
     */
    private HandlerThread getTrackThread() {
        return trackThread;
    }
}
