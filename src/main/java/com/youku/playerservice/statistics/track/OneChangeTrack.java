package com.youku.playerservice.statistics.track;

import com.alibaba.motu.videoplayermonitor.model.MotuMediaType;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.statistics.TrackUtil;
import com.youku.playerservice.statistics.proxy.VpmProxy;
import com.youku.upsplayer.util.Logger;

import java.util.HashMap;

/**
 * Collects timing and quality data around a change and reports it through
 * VpmProxy.commitOneChange. -1 in the quality fields means "none recorded".
 */
public class OneChangeTrack
{
  public static final String TAG = "OneChangeTrack";
  public double avgVideoBitrate;
  public double changeCount;
  public long changeElapsed;
  public boolean changePending;
  public double currentPosition;
  public int newQuality = -1;
  public int oldQuality = -1;
  public double previousQuality = -1.0D;
  public double lastQuality = -1.0D;
  public long lastChangeTime;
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
    // startTime must be in milliseconds derived from System.nanoTime(), or this difference is
    // meaningless.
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
    // changeCount counts distinct whole-second values seen, so five distinct values give 5000.
    measures.put("PlayTime", this.changeCount * 1000.0D);
    measures.put("currentPosition", this.currentPosition);
    Logger.d(TAG, "trackVpmCommitOneChangeStatistics----> extStatisticsData :" + measures.toString());
    VpmProxy.commitOneChange(props, measures);
  }

  /**
   * The reported timeConsume is the timeCost argument, not the field computed below.
   */
  private void commitQualityChange(SdkVideoInfo info, double before, double after, double timeCost)
  {
    if (info == null)
    {
      Logger.e("", "commit oneChange --> videoInfo is null.");
      return;
    }
    this.timeConsume = (System.nanoTime() / 1000000L - this.startTime);
    HashMap<String, String> props = new HashMap<>();
    props.put("mediaType", "" + MotuMediaType.VOD.getValue());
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
    measures.put("PlayTime", this.changeCount * 1000.0D);
    measures.put("currentPosition", this.currentPosition);
    Logger.d(TAG, "trackVpmCommitOneChangeStatistics----> extStatisticsData :" + measures.toString());
    VpmProxy.commitOneChange(props, measures);
  }

  /**
   * Clears the per-change counters only. lastQuality, previousQuality, changePending,
   * changeElapsed and videoInfo survive into the next change.
   */
  private void resetState()
  {
    this.videoFrameRate = 0.0D;
    this.avgVideoBitrate = 0.0D;
    this.changeCount = 0.0D;
    this.timeConsume = 0.0D;
    this.oldQuality = -1;
    this.newQuality = -1;
    this.vpmIndex = 0;
    this.startTime = 0L;
    this.currentPosition = 0.0D;
  }

  /**
   * Snapshots lastQuality so the next position update after onVideoInfoSet can report a before
   * value. Clears any pending commit.
   */
  public final void beginChange()
  {
    this.previousQuality = this.lastQuality;
    this.changePending = false;
    this.changeElapsed = 0L;
    this.lastChangeTime = System.currentTimeMillis();
  }

  /**
   * Commits before resetting, because the commit reads the counters that resetState zeroes.
   */
  public final void finishChange(SdkVideoInfo info, boolean success, boolean live)
  {
    commitOneChangeResult(info, success, live);
    resetState();
  }

  // time is in milliseconds; a pending change is committed with the first whole second reported after it
  public final void onPositionUpdate(int time)
  {
    // Integer division happens before widening, so 2500 gives 2.0, not 2.5.
    double d = time / 1000;
    // Commits at most once per change: both the pending flag and previousQuality are cleared right
    // after.
    if ((this.changePending) && (this.previousQuality != -1.0D))
    {
      commitQualityChange(this.videoInfo, this.previousQuality, d, this.changeElapsed);
      this.changePending = false;
      this.previousQuality = -1.0D;
      this.changeElapsed = 0L;
    }
    if (this.lastQuality != d)
    {
      this.lastQuality = d;
      this.changeCount += 1.0D;
    }
  }

  public final void onVideoInfoSet(SdkVideoInfo info)
  {
    this.changePending = true;
    this.videoInfo = info;
    // Elapsed time is measured only when beginChange recorded a previous value; otherwise
    // changeElapsed stays as it was.
    if (this.previousQuality != -1.0D)
      this.changeElapsed = (System.currentTimeMillis() - this.lastChangeTime);
  }

  /**
   * The setters return this so calls can be chained before finishChange.
   */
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
