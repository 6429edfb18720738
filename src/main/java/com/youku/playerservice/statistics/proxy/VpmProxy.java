/*
 * Turns player statistics into monitor records on page "vpm" and sends each through
 * UtProxy.commitMonitor, with one monitor point per method. Before a point's first commit, its
 * dimension and measure names are registered through UtProxy.register, and a static Boolean flag
 * per point stops later registrations. Names therefore come from the first call's data only: a key
 * that first appears in a later call is committed but never registered. The flags are set even
 * when UtProxy has no sender and its register did nothing. Maps handed to commitMonitor gain its
 * common keys, so callers see their maps change.
 */
package com.youku.playerservice.statistics.proxy;

import com.alibaba.motu.videoplayermonitor.MotuMediaInfo;
import com.alibaba.motu.videoplayermonitor.MotuStatisticsInfo;
import com.alibaba.motu.videoplayermonitor.errorStatistics.MotuVideoPlayErrInfo;
import com.alibaba.motu.videoplayermonitor.errorStatistics.MotuVideoPlayErrStatisticsInfo;
import com.alibaba.motu.videoplayermonitor.impairmentStatistics.ImpairmentStatisticsInfo;
import com.alibaba.motu.videoplayermonitor.model.MotuMediaBase;
import com.youku.player.util.Logger;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class VpmProxy {
   public static Boolean spareFlag = Boolean.FALSE;
   public static Boolean extraFlag = Boolean.FALSE;
   public static Boolean reserveFlag = Boolean.FALSE;
   public static Boolean auxiliaryFlag = Boolean.FALSE;
   /**
    * Each flag records whether a point's names have been registered; setting one back to FALSE
    * makes the next commit for that point register again.
    */
   public static Boolean beforePlayRegistered = Boolean.FALSE;
   public static Boolean playingErrorRegistered = Boolean.FALSE;
   public static Boolean impairmentRegistered = Boolean.FALSE;
   public static Boolean onePlayRegistered = Boolean.FALSE;
   public static Boolean oneChangeRegistered = Boolean.FALSE;
   public static Boolean playHeartbeatRegistered = Boolean.FALSE;

   /**
    * Builds fresh mutable maps because commitMonitor writes into props; measures stays empty, and
    * no names are registered for the caller's monitor point here.
    */
   public static void commitError(String page, String monitorPoint, String errorCode, String errorMessage) {
      Map<String, String> props = new HashMap<>();
      props.put("error_code", errorCode);
      props.put("error_msg", errorMessage);
      Map<String, Double> measures = new HashMap();
      UtProxy.getInstance().commitMonitor(page, monitorPoint, props, measures);
   }

   /**
    * The extInfoData and extStatisticsData keys are read only on the first call;
    * mediaBase.toBaseMap becomes the props and impairmentInfo.toMap the measures.
    */
   public static void commitImpairment(MotuMediaBase mediaBase, ImpairmentStatisticsInfo impairmentInfo) {
      if (!impairmentRegistered.booleanValue()) {
         // LinkedHashSet keeps insertion order and drops repeats, so "ccode", added here and again
         // by register, appears once.
         Set<String> dimensions = new LinkedHashSet();
         dimensions.add("videoFormat");
         dimensions.add("mediaType");
         dimensions.add("sourceIdentity");
         dimensions.add("playerCore");
         dimensions.add("ccode");
         if (mediaBase.extInfoData != null && mediaBase.extInfoData.size() > 0) {
            dimensions.addAll(mediaBase.extInfoData.keySet());
         }

         Set<String> measures = new LinkedHashSet();
         measures.add("impairmentDuration");
         measures.add("impairmentInterval");
         if (impairmentInfo.extStatisticsData != null && impairmentInfo.extStatisticsData.size() > 0) {
            measures.addAll(impairmentInfo.extStatisticsData.keySet());
         }

         // register adds the common UtProxy dimension names to the first set passed, the
         // dimensions.
         UtProxy.getInstance().register(dimensions, measures);
         impairmentRegistered = Boolean.TRUE;
      }

      UtProxy.getInstance().commitMonitor("vpm", "impairment", mediaBase.toBaseMap(), impairmentInfo.toMap());
   }

   /**
    * Registers 13 fixed dimensions and 19 fixed measures plus the first call's extension keys,
    * then commits mediaInfo.toMap as props and statisticsInfo.toMap as measures under point
    * "onePlay".
    */
   public static void commitOnePlay(MotuMediaInfo mediaInfo, MotuStatisticsInfo statisticsInfo) {
      if (!onePlayRegistered) {
         Set<String> dimensions = new LinkedHashSet();
         dimensions.add("mediaType");
         dimensions.add("videoWidth");
         dimensions.add("videoHeight");
         dimensions.add("videoCode");
         dimensions.add("screenSize");
         dimensions.add("videoFormat");
         dimensions.add("beforeDurationAdtype");
         dimensions.add("playType");
         dimensions.add("playWay");
         dimensions.add("videoProtocol");
         dimensions.add("sourceIdentity");
         dimensions.add("playerCore");
         dimensions.add("ccode");
         if (mediaInfo.extInfoData != null && mediaInfo.extInfoData.size() > 0) {
            dimensions.addAll(mediaInfo.extInfoData.keySet());
         }

         Set<String> measures = new LinkedHashSet();
         measures.add("adPlayDuration");
         measures.add("videoPlayDuration");
         measures.add("bufferLatency");
         measures.add("videoFirstFrameDuration");
         measures.add("videoFrameRate");
         measures.add("avgVideoBitrate");
         measures.add("avgKeyFrameSize");

         measures.add("impairmentFrequency");
         measures.add("impairmentDuration");
         measures.add("impairmentDegree");
         measures.add("duration");
         measures.add("adUrlReqTime");
         measures.add("adPlayerPrepare");
         measures.add("videoUrlReqTime");
         measures.add("videoPlayerPrepare");
         measures.add("seekDuration");
         measures.add("cdnUrlReqDuration");
         measures.add("seekCount");
         measures.add("videoLocalCacheSize");

         if (statisticsInfo.extStatisticsData != null && statisticsInfo.extStatisticsData.size() > 0) {
            measures.addAll(statisticsInfo.extStatisticsData.keySet());
         }

         UtProxy.getInstance().register(dimensions, measures);
         onePlayRegistered = Boolean.TRUE;
      }

      UtProxy.getInstance().commitMonitor("vpm", "onePlay", mediaInfo.toMap(), statisticsInfo.toMap());
   }

   /**
    * Registration copies whatever keys the first call's maps hold, and both maps must be non-null.
    * OneChangeTrack calls this from its quality path and its seek path, which send the same keys
    * apart from "isSuccess", added only on the quality path. If a seek commits first, "isSuccess"
    * is never registered.
    */
   public static void commitOneChange(Map<String, String> props, Map<String, Double> measures) {
      if (!oneChangeRegistered) {
         Set<String> dimensions = new LinkedHashSet();
         // The size check is only a shortcut: with empty maps the sets stay empty, and register
         // still adds its ten common names.
         if (props.size() > 0) {
            dimensions.addAll(props.keySet());
         }

         Set<String> measureNames = new LinkedHashSet();
         if (measures.size() > 0) {
            measureNames.addAll(measures.keySet());
         }

         UtProxy.getInstance().register(dimensions, measureNames);
         oneChangeRegistered = Boolean.TRUE;
      }

      UtProxy.getInstance().commitMonitor("vpm", "oneChange", props, measures);
   }

    /**
     * Same first-call registration as commitOneChange, but under point "playHeartbeat" and with
     * its own flag.
     */
    public static void commitPlayHeartbeat(Map<String, String> props, Map<String, Double> measures) {
        if (!playHeartbeatRegistered) {
            Set<String> dimensions = new LinkedHashSet();
            if (props.size() > 0) {
                dimensions.addAll(props.keySet());
            }

            Set<String> measureNames = new LinkedHashSet();
            if (measures.size() > 0) {
                measureNames.addAll(measures.keySet());
            }

            UtProxy.getInstance().register(dimensions, measureNames);
            playHeartbeatRegistered = Boolean.TRUE;
        }

        UtProxy.getInstance().commitMonitor("vpm", "playHeartbeat", props, measures);
    }

   /**
    * A null isPlaying commits nothing and only logs. true selects point "playing" and false
    * selects "beforePlay"; each is registered once under its own flag, with identical names.
    */
   public static void commitVideoPlayError(MotuVideoPlayErrInfo errInfo, MotuVideoPlayErrStatisticsInfo statisticsInfo, Boolean isPlaying) {
      if (isPlaying != null) {
         String monitorPoint = "playing";
         // Worked cases: the first true call registers and commits "playing". A later true call
         // skips this block and keeps "playing". A later false call, once beforePlay is
         // registered, reaches the else-if and switches to "beforePlay".
         if ((isPlaying && !playingErrorRegistered) || (!isPlaying && !beforePlayRegistered)) {
            Set<String> dimensions = new LinkedHashSet();
            dimensions.add("mediaType");
            dimensions.add("videoFormat");
            dimensions.add("sourceIdentity");
            dimensions.add("playerCore");
            dimensions.add("isSuccess");
            dimensions.add("videoErrorCode");
            dimensions.add("videoErrorMsg");
            dimensions.add("bussinessType");
            dimensions.add("playWay");
            dimensions.add("videoPlayType");
            dimensions.add("cdnIP");
            dimensions.add("ccode");
            if (errInfo.extInfoData != null && errInfo.extInfoData.size() > 0) {
               dimensions.addAll(errInfo.extInfoData.keySet());
            }

            Set<String> measures = new LinkedHashSet();
            if (statisticsInfo.extStatisticsData != null && statisticsInfo.extStatisticsData.size() > 0) {
               measures.addAll(statisticsInfo.extStatisticsData.keySet());
            }

            if (isPlaying) {
               // The inner flag tests repeat the outer condition; only the branch matching
               // isPlaying registers, so the other point's flag is untouched.
               if (!playingErrorRegistered) {
                  UtProxy.getInstance().register(dimensions, measures);
                  playingErrorRegistered = Boolean.TRUE;
               }
            } else {
               if (!beforePlayRegistered) {
                  UtProxy.getInstance().register(dimensions, measures);
                  beforePlayRegistered = Boolean.TRUE;
               }

               monitorPoint = "beforePlay";
            }
         } else if (!isPlaying) {
            monitorPoint = "beforePlay";
         }

         UtProxy.getInstance().commitMonitor("vpm", monitorPoint, errInfo.toMap(), statisticsInfo.toMap());
      } else {
         Logger.d("VPM", "VideoPlayErrInfo is null");
      }
   }

   /**
    * Returns false unconditionally, and none of the commit methods in this class consult it.
    */
   public static boolean isEnabled() {
      return false;
   }

   /** Registration happens on each point's first commit, so there is nothing to set up ahead. */
   public static void prepare() {
   }
}
