/*
 * Collects measurements for one playback change, either a quality switch or a seek, and commits
 * each as a oneChange record through VpmProxy.commitOneChange. For a quality switch, the caller
 * fills fields through the chained setters and then calls finishChange, which commits with
 * changeType "0" and clears the per-change counters. For a seek, onSeekStart snapshots the last
 * reported second, onSeekComplete marks a commit as pending and measures elapsed milliseconds, and
 * the next onPositionUpdate commits with changeType "2". onPositionUpdate also counts second
 * changes into playedSeconds, which both paths report.
 */
package com.youku.playerservice.statistics.track;

import com.alibaba.motu.videoplayermonitor.model.MotuMediaType;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.statistics.TrackUtil;
import com.youku.playerservice.statistics.proxy.VpmProxy;
import com.youku.upsplayer.util.Logger;

import java.util.HashMap;

public class OneChangeTrack
{
  public static final String TAG = "OneChangeTrack";
  public double avgVideoBitrate;
  public double playedSeconds;
  public long seekElapsed;
  public boolean seekPending;
  public double currentPosition;
  public int newQuality = -1;
  public int oldQuality = -1;
  /**
   * -1 means no seek-start snapshot; onPositionUpdate commits a pending seek only when this holds
   * a real second.
   */
  public double seekFromSecond = -1.0D;
  public double lastSecond = -1.0D;
  public long seekStartTime;
  /**
   * Compared in milliseconds against System.nanoTime()/1000000, not against currentTimeMillis as
   * seekStartTime is; for example, startTime 1000 with a commit at 1350 gives timeConsume 350.
   */
  public long startTime;
  public double timeConsume;
  public SdkVideoInfo videoInfo;
  public double videoFrameRate;
  public int vpmIndex;

  private void commitOneChangeResult(SdkVideoInfo info, boolean success, boolean live)
  {
    if (info == null)
    {
      Logger.e("", "commit oneChange --> videoInfo is null.");
      return;
    }
    this.timeConsume = (System.nanoTime() / 1000000L - this.startTime);
    Logger.d(TAG, "trackVpmCommitOneChangeStatistics----> isLive :" + live + " / oldQuality :" + this.oldQuality + " / newQuality :" + this.newQuality);
    HashMap<String, String> props = new HashMap<>();
    props.put("mediaType", "" + (live ? MotuMediaType.LIVE : MotuMediaType.VOD).getValue());
    props.put("videoCode", "" + TrackUtil.getVideoCode(info).getValue());
    props.put("videoFormat", TrackUtil.getDefinitionName(info.getCurrentQuality(), info.getDolbyStreamType()));
    props.put("changeType", "0");
    props.put("playWay", info.isLocalPlay() ? "local" : info.getNetworkType());
    props.put("decodingType", TrackUtil.getDecodingTypeCode(info));
    props.put("vid", info.getVid());
    props.put("changeStateBefore", TrackUtil.getDefinitionName(this.oldQuality, info.getDolbyStreamType()));
    props.put("changeStateAfter", TrackUtil.getDefinitionName(this.newQuality, info.getDolbyStreamType()));
    props.put("psid", info.getPsid());
    props.put("isSuccess", success ? "1" : "0");
    props.put("VPMIndex", "" + this.vpmIndex);
    Logger.d(TAG, "trackVpmCommitOneChangeStatistics----> extInfoData :" + props.toString());
    HashMap<String, Double> measures = new HashMap<>();
    measures.put("timeConsume", this.timeConsume);
    measures.put("videoPlayDuration", (double) info.getDurationMs());
    measures.put("videoFrameRate", this.videoFrameRate);
    measures.put("avgVideoBitrate", this.avgVideoBitrate);
    // playedSeconds counts distinct whole-second values seen, so five distinct values give 5000.
    measures.put("PlayTime", this.playedSeconds * 1000.0D);
    measures.put("currentPosition", this.currentPosition);
    Logger.d(TAG, "trackVpmCommitOneChangeStatistics----> extStatisticsData :" + measures.toString());
    VpmProxy.commitOneChange(props, measures);
  }

  private void commitSeekChange(SdkVideoInfo info, double before, double after, double timeCost)
  {
    if (info == null)
    {
      Logger.e("", "commit oneChange --> videoInfo is null.");
      return;
    }
    // The timeConsume field is updated here, but the timeConsume measure reports timeCost, the
    // seek's elapsed milliseconds.
    this.timeConsume = (System.nanoTime() / 1000000L - this.startTime);
    HashMap<String, String> props = new HashMap<>();
    props.put("mediaType", "" + MotuMediaType.VOD.getValue());
    // Before and after are whole seconds as strings: a seek from 12 s to 30 s reports "12.0" and
    // "30.0", while quality changes put definition names in these keys.
    props.put("changeStateBefore", String.valueOf(before));
    props.put("changeStateAfter", String.valueOf(after));
    props.put("videoCode", "" + TrackUtil.getVideoCode(info).getValue());
    props.put("videoFormat", TrackUtil.getDefinitionName(info.getCurrentQuality(), info.getDolbyStreamType()));
    props.put("changeType", "2");
    props.put("playWay", info.isLocalPlay() ? "local" : info.getNetworkType());
    props.put("decodingType", TrackUtil.getDecodingTypeCode(info));
    props.put("vid", info.getVid());
    props.put("psid", info.getPsid());
    props.put("VPMIndex", "" + this.vpmIndex);
    Logger.d(TAG, "trackVpmCommitOneChangeStatistics----> extInfoData :" + props.toString());
    HashMap<String, Double> measures = new HashMap<>();
    measures.put("timeConsume", timeCost);
    measures.put("videoPlayDuration", (double) info.getDurationMs());
    measures.put("videoFrameRate", this.videoFrameRate);
    measures.put("avgVideoBitrate", this.avgVideoBitrate);
    measures.put("PlayTime", this.playedSeconds * 1000.0D);
    measures.put("currentPosition", this.currentPosition);
    Logger.d(TAG, "trackVpmCommitOneChangeStatistics----> extStatisticsData :" + measures.toString());
    VpmProxy.commitOneChange(props, measures);
  }

  /**
   * Clears the per-change counters only. lastSecond, seekFromSecond, seekPending,
   * seekElapsed and videoInfo survive into the next change.
   */
  private void resetState()
  {
    this.videoFrameRate = 0.0D;
    this.avgVideoBitrate = 0.0D;
    this.playedSeconds = 0.0D;
    this.timeConsume = 0.0D;
    this.oldQuality = -1;
    this.newQuality = -1;
    this.vpmIndex = 0;
    this.startTime = 0L;
    this.currentPosition = 0.0D;
  }

  /**
   * Snapshots lastSecond so the next position update after onSeekComplete can report a before
   * value. Clears any pending commit.
   */
  public final void onSeekStart()
  {
    // Before any position update, lastSecond is still -1, so a seek started then never produces a
    // commit.
    this.seekFromSecond = this.lastSecond;
    this.seekPending = false;
    this.seekElapsed = 0L;
    this.seekStartTime = System.currentTimeMillis();
  }

  /**
   * The commit runs before resetState, so the record carries this change's counters; afterwards
   * oldQuality and newQuality are -1 again and must be set anew for the next change.
   */
  public final void finishChange(SdkVideoInfo info, boolean success, boolean live)
  {
    commitOneChangeResult(info, success, live);
    resetState();
  }

  // time is in milliseconds; a pending change is committed with the first whole second reported after it
  public final void onPositionUpdate(int time)
  {
    // Integer division truncates before widening, so 2999 ms gives 2.0 and 3000 ms gives 3.0.
    double second = time / 1000;
    // Commits at most once per change: both the pending flag and seekFromSecond are cleared right
    // after.
    if ((this.seekPending) && (this.seekFromSecond != -1.0D))
    {
      // The commit precedes the lastSecond update, so the after value is the second just reported
      // and the before value is the onSeekStart snapshot.
      commitSeekChange(this.videoInfo, this.seekFromSecond, second, this.seekElapsed);
      this.seekPending = false;
      this.seekFromSecond = -1.0D;
      this.seekElapsed = 0L;
    }
    // A jump of many seconds, such as a seek from 10 to 50, adds only one, just as going from 999
    // ms to 1000 ms does.
    if (this.lastSecond != second)
    {
      this.lastSecond = second;
      this.playedSeconds += 1.0D;
    }
  }

  public final void onSeekComplete(SdkVideoInfo info)
  {
    // If seekFromSecond is -1 here, the flag stays set without any commit until the next
    // onSeekStart clears it.
    this.seekPending = true;
    this.videoInfo = info;
    // Elapsed time is measured only when onSeekStart recorded a previous value; otherwise
    // seekElapsed stays as it was.
    if (this.seekFromSecond != -1.0D)
      this.seekElapsed = (System.currentTimeMillis() - this.seekStartTime);
  }

  public final OneChangeTrack setAvgBitrate(double bitrate)
  {
    this.avgVideoBitrate = bitrate;
    return this;
  }

  public final OneChangeTrack setCurrentPosition(double position)
  {
    this.currentPosition = position;
    return this;
  }

  public final OneChangeTrack setFrameRate(double frameRate)
  {
    this.videoFrameRate = frameRate;
    return this;
  }

  public final OneChangeTrack setVpmIndex(int index)
  {
    this.vpmIndex = index;
    return this;
  }

  public int changeType;

  public final OneChangeTrack setFrom(int quality)
  {
    this.oldQuality = quality;
    return this;
  }

  public final OneChangeTrack setTo(int quality)
  {
    this.newQuality = quality;
    return this;
  }

  public final OneChangeTrack setType(int type)
  {
    this.changeType = type;
    return this;
  }
}
