/*
 * Tracks statistics for one playback and routes start, end, error and quality-switch events to
 * owned sub-trackers (VVTrack, ErrorTrack, ImpairmentTrack, PlayTimeTrack, OneChangeTrack). The
 * reported flag pairs start and end reports: reportVideoStart sends once and sets it, and
 * reportVideoEnd sends only while it is set, then clears it for the next pair. Error reports are
 * committed only while no start is pending. resetSession swaps the shared session id and restarts
 * the VV start time.
 */
package com.youku.playerservice.statistics;

import android.content.Context;

import com.youku.playerservice.PlayVideoInfo;
import com.youku.playerservice.Player;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.statistics.track.OneChangeTrack;
import com.youku.playerservice.util.SessionUnitil;
import com.youku.uplayer.PlayerLoadingEndMsg;

public class Track extends AbsTrack {

    public double playSpeed;
    public final Player player;
    public boolean reported;
    public boolean preload;
    public final PlayTimeTrack playTimeTrack;
    public boolean cdnShifted;
    public final ImpairmentTrack impairmentTrack;
    public final ErrorTrack errorTrack;

    public static String cdnLabel = "cdn";

    public final String replayLabel = "回看或预约";
    public boolean realVideoStarted = false;
    /**
     * Starts at -1 so the first nextSequence call returns 0.
     */
    public int sequence = -1;
    public boolean isSwitching;
    public final VVTrack vvTrack;
    public final OneChangeTrack oneChangeTrack;
    public Context context;

    public Track(Context context, Player player, PlayerTrack playerTrack) {
        super();
        this.context = context;
        this.player = player;
        playTimeTrack = new PlayTimeTrack();
        // ImpairmentTrack, ErrorTrack and VVTrack get this instance as a back-reference, so build
        // them only after player and context are set.
        impairmentTrack = new ImpairmentTrack(this);
        errorTrack = new ErrorTrack(this);
        vvTrack = new VVTrack(playerTrack, this);
        oneChangeTrack = new OneChangeTrack();
    }

    /**
     * Sends at most one start report until reportVideoEnd clears reported. A missing PlayVideoInfo
     * is filled from the player before VVTrack sees it.
     */
    public final void reportVideoStart(SdkVideoInfo video) {
        if(reported) {
            return;
        }
        if (video.getPlayVideoInfo() == null) {
            video.setPlayVideoInfo(player.getPlayVideoInfo());
        }
        vvTrack.onPlayStart(video, video.getPlayVideoInfo());
        reported = true;
    }

    public final void onLoadingEnd(final PlayerLoadingEndMsg playerLoadingEndMsg) {
        errorTrack.setLoadingEndMsg(playerLoadingEndMsg);
    }

    public final Player getPlayer() {
        return player;
    }


    /**
     * Encodes the CDN-shift flag as "1" or "0" for reports.
     */
    public final String getShiftCdnCode() {
        return cdnShifted ? "1" : "0";
    }

    public final void markCdnShifted() {
        cdnShifted = true;
    }

    /**
     * The started flag stays set until resetSession or the next end report clears it.
     */
    public final void onRealVideoStart() {
        realVideoStarted = true;
        vvTrack.onRealVideoStart();
    }

    public final PlayTimeTrack getPlayTimeTrack() {
        return playTimeTrack;
    }

    /**
     * Does nothing unless a start was reported. Clearing reported afterwards lets the next
     * reportVideoStart send again.
     */
    public final void reportVideoEnd(final SdkVideoInfo videoInfo) {
        if(reported) {
            if (videoInfo.getPlayVideoInfo() == null) {
                videoInfo.setPlayVideoInfo(player.getPlayVideoInfo());
            }
            reportPlayEnd(videoInfo.getPlayVideoInfo(), videoInfo);
            reported = false;

        }
    }

    public final void resetSession() {
        // Replaces the static id in SessionUnitil, so any later read of SessionUnitil.sessionId
        // sees the new session, not just this tracker.
        SessionUnitil.sessionId = SessionUnitil.createSessionId();
        clearRealVideoStarted();
        vvTrack.setPlayStartNow();
    }

    private void clearRealVideoStarted() {
        realVideoStarted = false;

    }

    /**
     * 上报播放结束
     */
    private void reportPlayEnd(final PlayVideoInfo info, SdkVideoInfo videoInfo) {
        // The VV play time is paused before the end report is sent, not after.
        pausePlayTime();

        // Falls back to the player's current video info. reportVideoEnd never passes null here,
        // because it dereferences videoInfo first.
        if (videoInfo == null) {
            videoInfo = player.getVideoInfo();
        }
        // Auto-play-enabled videos take the live commit path. A null videoInfo takes the regular
        // path.
        if (videoInfo != null && videoInfo.isAutoPlayEnabled()) {
            vvTrack.trackVpmCommitPlayKeyStatisticsForLive(info, videoInfo);
        } else {
            vvTrack.trackVpmCommitPlayKeyStatistics(info, videoInfo);
        }
        clearRealVideoStarted();
    }

    private void pausePlayTime() {
        vvTrack.pausePlayTime();
    }


    public final void reportError(final int callbackType, int errorCode, final PlayVideoInfo video, final SdkVideoInfo videoInfo) {

        // The error code is stored on every call, even when no report is committed below.
        errorTrack.setPendingErrorCode(errorCode);
        // Errors are committed only before a start report goes out. The branch order decides the
        // playCode, because the first matching branch wins.
        if (videoInfo != null && !reported) {
            // 按错误类型设置 playCode 后上报
            if ((callbackType == 1006 || callbackType == 1005 || callbackType == 2004 || callbackType == 1111 || callbackType == 1008 ||
                    callbackType == 1010 || callbackType == 1023 || callbackType == 3001 || callbackType == 3002)
                    && !videoInfo.isLocalPlay()) {
                // Reached for non-local play with any listed type. For example, non-local 2004
                // ends here, while local 2004 fails the isLocalPlay test and falls through to the
                // -106 branch.
                videoInfo.getExtraBundle().putString("playCode", "-996");
                errorTrack.commitPlayErrorStatistics(video, videoInfo, new TrackVpmErrorInfo(null, errorCode));
            } else if((videoInfo.isLocalPlay() && callbackType == 1006) || callbackType == 2004
                    || callbackType == 1005 || callbackType == 1009 || callbackType == 3001 || callbackType == 3002) {
                // Reached for local play with 1006, 1005, 2004, 3001 or 3002, and for 1009 whether
                // local or not, since 1009 is absent from the first list.
                videoInfo.getExtraBundle().putString("playCode", "-106");
                errorTrack.commitPlayErrorStatistics(video, videoInfo, new TrackVpmErrorInfo(null, errorCode));
            } else if(callbackType == 1) {
                // Type 1 gets -996 whether local or not. Any type matching no branch commits
                // nothing.
                videoInfo.getExtraBundle().putString("playCode", "-996");
                errorTrack.commitPlayErrorStatistics(video, videoInfo, new TrackVpmErrorInfo(null, errorCode));
            }
        }
    }

    public final void sendErrorInfo(final PlayVideoInfo info, final SdkVideoInfo videoInfo, final TrackVpmErrorInfo vpmErrorInfo) {
        errorTrack.commitPlayErrorStatistics(info, videoInfo, vpmErrorInfo);
    }

    public final void reportOneChange(final boolean switchResult) {
        // From, to and type are read from the player when this is called. Each call takes the next
        // sequence, so switch reports are numbered 0, 1, 2 and so on.
        oneChangeTrack.setFrom(player.getChangeFrom()).setTo(player.getChangeTo()).setType(player.getChangeType()).setVpmIndex(nextSequence());
        oneChangeTrack.finishChange(player.getVideoInfo(), switchResult, player.getVideoInfo().isAutoPlayEnabled());
    }

    public final Context getContext(){

        return context;
    }

    public final int nextSequence() {
        // Pre-increment, so the returned value is the new sequence.
        return ++sequence;
    }

}
