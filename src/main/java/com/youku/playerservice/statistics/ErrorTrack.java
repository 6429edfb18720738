/*
 * Builds one error-statistics record per finished play and commits it through VpmProxy, in either
 * a VOD or a live format. commitPlayErrorStatistics takes the error code from the request error,
 * the VPM error info or the playCode extra. handleError stores that code as pendingErrorCode and
 * then dispatches on isAutoPlayEnabled. The player messages and loading timings held in fields
 * feed the record, so they need to be set before committing and reset with clear between sessions.
 * Static predicates sort integer error codes into fatal, failure and category groups, which drive
 * the success flag and the business type.
 */
package com.youku.playerservice.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.motu.videoplayermonitor.errorStatistics.MotuVideoPlayErrInfo;
import com.alibaba.motu.videoplayermonitor.errorStatistics.MotuVideoPlayErrStatisticsInfo;
import com.alibaba.motu.videoplayermonitor.model.MotuMediaType;
import com.youku.player.util.Logger;
import com.youku.playerservice.PlayVideoInfo;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.statistics.proxy.UtProxy;
import com.youku.playerservice.statistics.proxy.VpmProxy;
import com.youku.playerservice.util.MappingTable;
import com.youku.playerservice.util.PlayerUtil;
import com.youku.playerservice.util.Util;
import com.youku.uplayer.PlayerErrorMsg;
import com.youku.uplayer.PlayerLoadingEndMsg;
import com.youku.uplayer.PlayerLoadingMsg;

import java.util.HashMap;

public class ErrorTrack {
	/**
	 * Supplies the context, sequence numbers, CDN shift code, stream URL, user id and play speed
	 * used in the records.
	 */
	public Track track;
	/**
	 * The last code passed to handleError; 0 means no error.
	 */
	public int pendingErrorCode;
	public Context context;
    
    public PlayerErrorMsg errorMsg;
    public PlayerLoadingMsg loadingMsg;
    public PlayerLoadingEndMsg loadingEndMsg;
    /**
     * When non-empty, replaces the error code and description in the VOD record; it must parse as
     * an integer.
     */
    public String forcedErrorCode;

    /**
     * Must share the base of System.nanoTime()/1000000 for updateLoadingDuration to give a real
     * span; 0 means loading has not started.
     */
    public long startTime = 0;
    /**
     * Loading span in milliseconds; a value of 0 or less is reported as -1 for loading2backtime.
     */
    public long loadingDuration = 0;
    
	public ErrorTrack(Track track) {
		super();
		// track must be non-null; its context is captured once here.
		this.context = track.getContext();
		this.track = track;
		this.pendingErrorCode = 0;
	}
	/**
	 * Returns 0 for null or unparsable text and reports the raw string as a VPM error; e.g. "1.5"
	 * gives 1.5, while "abc" gives 0 plus one error commit.
	 */
	public static double parseDoubleSafe(String time) {
        double d = 0;
        try {
            d = Double.valueOf(time).doubleValue();
        } catch (Exception e) {
            //统计转换的异常
            VpmProxy.commitError("vpm", "commitPlayErrInfoStatistics", "02", time);
        }
        return d;
    }
    /**
     * Collects device, stream and player-message data into a VOD record. Error 0 gives an empty
     * error code and, because 0 is not fatal, isSuccess true.
     */
    private void commitVodErrorStatistics(int error, PlayVideoInfo playVideoInfo,
                                                 SdkVideoInfo sdkVideoInfo) {
        MotuVideoPlayErrInfo errInfo = new MotuVideoPlayErrInfo();
        errInfo.playWay = "net";
        if (sdkVideoInfo != null) {
            errInfo.videoFormat = TrackUtil.getDefinitionName(
                    sdkVideoInfo.getCurrentQuality(), sdkVideoInfo.getDolbyStreamType());
            errInfo.playWay = sdkVideoInfo.isLocalPlay()?"local":sdkVideoInfo.getNetworkType();
        }
        errInfo.mediaType = MotuMediaType.VOD;
        errInfo.isSuccess = !isFatalError(error);
        errInfo.errorMsg = getErrorDescription(error);

        errInfo.errorCode = error == 0 ? "" : String.valueOf(error);
        // forcedErrorCode wins over the passed code; e.g. error 30000 with forcedErrorCode "31404"
        // reports 31404 and its description, while isSuccess and videoErrorCode below still use
        // 30000.
        if (!TextUtils.isEmpty(forcedErrorCode)) {
            errInfo.errorCode = forcedErrorCode;
            errInfo.errorMsg = getErrorDescription(Integer.valueOf(errInfo.errorCode));
        }

        String errorMsgIp = "";
        // IP arrives as an integer string; a parse failure leaves the empty string, so cdnIP can
        // be empty even when errorMsg exists.
        try {
            errorMsgIp = errorMsg != null ? PlayerUtil.intToIp(Integer.parseInt(errorMsg.IP)) : "";
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        String videoIp = null;
        if (sdkVideoInfo != null) {
            videoIp = sdkVideoInfo.getExtraInfo();
        } else {
            videoIp = "";
        }
        // Without a player error message, the stream's extra info is used as the CDN address.
        errInfo.cdnIP = errorMsg == null ? videoIp : errorMsgIp;

        errInfo.extInfoData = new HashMap<>();
        // Calls track.nextSequence() once per record to fill VPMIndex.
        errInfo.extInfoData.put("VPMIndex", String.valueOf(((track.nextSequence()))));
        errInfo.extInfoData.put("videoType", sdkVideoInfo != null?sdkVideoInfo.getCtype():"");
        errInfo.extInfoData.put("multiCDN",
                sdkVideoInfo != null?String.valueOf(sdkVideoInfo.checkBackupStream()):"");
        errInfo.extInfoData.put("shiftCDN", track.getShiftCdnCode());
        errInfo.extInfoData.put("vid", sdkVideoInfo != null?sdkVideoInfo.getVid():"");
        errInfo.extInfoData.put("psid", sdkVideoInfo != null?sdkVideoInfo.getPsid():"");

        errInfo.extInfoData.put("quitType", playVideoInfo.getExtras().getString("quitType", ""));

        try {
            errInfo.extInfoData.put("isCDN", Track.cdnLabel);
            // Without errorMsg, the URL comes from track.vvTrack; the try block guards this lookup
            // along with the message fields.
            errInfo.extInfoData.put("URL", errorMsg != null ? errorMsg.URL : track.vvTrack.getStreamUrl(sdkVideoInfo));
            errInfo.extInfoData.put("IP", errInfo.cdnIP);
            errInfo.extInfoData.put("via", (errorMsg != null ? errorMsg.via : ""));
            errInfo.extInfoData.put("connList", (errorMsg != null ? errorMsg.connList : ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        errInfo.extInfoData.put("isRtmpe", "0");
        if (sdkVideoInfo != null) {
            errInfo.extInfoData.put("isRtmpe", String.valueOf(sdkVideoInfo.getPlayMode()));
        }

        errInfo.extInfoData.put("decodingType", TrackUtil.getDecodingTypeCode(sdkVideoInfo));

        try {
            errInfo.extInfoData.put("clientIP", "");
            if (sdkVideoInfo != null
                    && sdkVideoInfo.getVideoInfo() != null &&
                    sdkVideoInfo.getVideoInfo().getUps() != null &&
                    sdkVideoInfo.getVideoInfo().getUps().ups_client_netip != null) {
                errInfo.extInfoData.put("clientIP", sdkVideoInfo.getVideoInfo().getUps().ups_client_netip);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // brokenLink reflects network availability at commit time, not at the moment the error
        // happened.
        if (Util.isNetworkAvailable(context)) {
            errInfo.extInfoData.put("brokenLink", "0");
        } else {
            errInfo.extInfoData.put("brokenLink", "1");
        }

        //增加vvsource
        errInfo.extInfoData.put("vvSource", playVideoInfo.getExtras().getString("vvSource", ""));

        errInfo.extInfoData.put("videoCode", TrackUtil.getCodecName(sdkVideoInfo));

        //增加error_code
        errInfo.extInfoData.put("videoErrorCode", String.valueOf(error));

        errInfo.extInfoData.put("sourceIdentity", playVideoInfo.trial ? "回看或预约" : "");

        MotuVideoPlayErrStatisticsInfo statisticsInfo = new MotuVideoPlayErrStatisticsInfo();
        statisticsInfo.extStatisticsData = new HashMap<>();
        // KTime and CDNTime start at -1, but the try block below overwrites them, using 0 when
        // there is no errorMsg; -1 remains only if that block throws.
        statisticsInfo.extStatisticsData.put("KTime", -1d);
        statisticsInfo.extStatisticsData.put("CDNTime", -1d);
        // e.g. a loadingDuration of 1500 ms gives 1500.0, and 0 or less gives -1.
        statisticsInfo.extStatisticsData.put("loading2backtime",
                loadingDuration > 0 ?
                        parseDoubleSafe("" + loadingDuration) : -1d);

        try {
            statisticsInfo.extStatisticsData.put("KTime", errorMsg != null ? parseDoubleSafe(errorMsg.KTime) : 0d);
            statisticsInfo.extStatisticsData.put("CDNTime", errorMsg != null ? parseDoubleSafe(errorMsg.CDNTime) : 0d);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //统计speed
        statisticsInfo.extStatisticsData.put("speedX", track.playSpeed);
        VpmProxy.commitVideoPlayError(errInfo, statisticsInfo, false);
    }
    /**
     * Codes 20400 to 20499 share the 20400 message and 20500 to 20599 share the 20500 message, so
     * 20404 gets the text for 20400; other codes are looked up as they are.
     */
    public static String getErrorDescription(int error) {
        if (error >= 20400 && error < 20500) {
            return MappingTable.getErrorMessage(20400);
        }
        if (error >= 20500 && error < 20600) {
            return MappingTable.getErrorMessage(20500);
        }
		return MappingTable.getErrorMessage(error);
    }
    /**
     * Folds a request's HTTP status and server error into one code, where 0 means nothing to
     * report. Statuses 101 to 106 become 20101 to 20106. Status 200 with -6001 to -6004 or -5001
     * becomes 20000 minus the code, e.g. -6002 gives 26002. Status 200 with 40001 or 40002 keeps
     * that code, and any other 200 result gives 0. Any other status is returned as is, e.g. 404.
     */
    public static int mapErrorCode(int responseCode, int errorCode) {
        switch (responseCode) {
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106://服务器错误
                return 20000 + responseCode;
            case 200://服务器请求ok
                if (-6001 >= errorCode && errorCode >= -6004 || -5001 == errorCode) {
                    return 20000 - errorCode;
                } else {
                    if (errorCode == 40001 || errorCode == 40002) {
                        return errorCode;//具体错误码
                    }
                    return 0;
                }
            default:
                return responseCode;
        }

    }

	private void handleError(int pendingCode, PlayVideoInfo playVideoInfo,
                             SdkVideoInfo sdkVideoInfo) {

        // Stored before committing, so pendingErrorCode matches what was sent. A sdkVideoInfo with
        // autoplay enabled takes the live format; anything else, including null, takes the VOD
        // format.
        setPendingErrorCode(pendingCode);

        //上报pending错误码
        if (sdkVideoInfo != null && sdkVideoInfo.isAutoPlayEnabled()) {
            commitLiveErrorStatistics(pendingErrorCode, playVideoInfo, sdkVideoInfo);
        } else {
            commitVodErrorStatistics(pendingErrorCode, playVideoInfo, sdkVideoInfo);
        }
    }
	/**
     * 将错误码分组,给直播播放前成功/错误率使用
     */
    public static String getErrorCategory(int error) {
        // The tests run top to bottom and the first match wins. For example, 12000 lands in the
        // seek group even though it lies in the 10000 to 19999 preparation range, and 15400 lands
        // in the decode group for the same reason. A code that matches nothing, such as 0, gets an
        // empty category.
        String errorCategory = "";
        if (12000 == error || 12010 == error) {
            errorCategory = "播放中seek出错";
        } else if (13000 == error || 13001 == error || isDecodeError(error)) {
            errorCategory = "播放中解码出错";
        } else if (isPlayingLoadTimeout(error)) {
            errorCategory = "播放中加载超时";
        } else if (isPreplayLoadTimeout(error)) {
            errorCategory = "播放前加载超时";
        } else if (30000 == error
                || (300001 <= error && error <= 300004)
                || (31400 <= error && error < 31420)
                || (33000 <= error && error < 33600)
                || 14000 == error
                || isCdnError(error)//CDN请求错误
                ) {
            errorCategory = "CDN资源出错";
        } else if (40001 == error || 40002 == error
                || (20000 <= error && error < 30000)
                ) {
            errorCategory = "播放前接口出错";
        } else if (10000 <= error && error < 20000) {
            errorCategory = "播放前准备出错";
        }

        return errorCategory;
    }
    public static boolean isFailureCode(int error) {
        boolean isFailureCode = false;
        // In-play problems are false even where a range below would also match: seek codes 12000
        // and 12010, decode codes and playing timeouts. For example, 12000 is false but 12001 is
        // true; 0 and every negative code are false.
        if (!(12000 == error || 12010 == error || 13000 == error || 13001 == error
                || isPlayingLoadTimeout(error) || isDecodeError(error))) {
            isFailureCode = 30000 == error
                    || (300001 <= error && error <= 300004)
                    || (10000 <= error && error < 20000)
                    || 40001 == error
                    || 40002 == error
                    || (20000 <= error && error < 30000)
                    || isPreplayLoadTimeout(error)
                    || (31400 <= error && error < 31420)
                    || (33000 <= error && error < 33600)
                    || isCdnError(error);//CDN请求错误
        }

        return isFailureCode;
    }
    //判断是否是致命错误
    public static boolean isFatalError(int errorCode) {
        // Unlike isFailureCode, in-play codes count here, and so do -997, -998 and -999. For
        // example, 12000 is fatal, while -995 and 0 are not, so they give isSuccess true in VOD
        // records.
        boolean isFatalError = false;
        if (12000 == errorCode ||
                12010 == errorCode ||
                13000 == errorCode ||
                13001 == errorCode ||
                isPlayingLoadTimeout(errorCode)
                || isDecodeError(errorCode)
                || 30000 == errorCode
                || (10000 <= errorCode && errorCode < 20000)
                || 40001 == errorCode
                || 40002 == errorCode
                || (20000 <= errorCode && errorCode < 30000)
                || isPreplayLoadTimeout(errorCode)
                || (31400 <= errorCode && errorCode < 31420)
                || (33000 <= errorCode && errorCode < 33600)
                || isCdnError(errorCode)//CDN请求错误
                ||-997 == errorCode
                ||-998 == errorCode
                ||-999 == errorCode
                ) {
            isFatalError = true;
        }
        return isFatalError;
    }
    //是否属于播放前加载超时异常
    public static boolean isPreplayLoadTimeout(int errorCode) {
        // Each range is inclusive at both ends, e.g. 31912 to 31917, so 31911 is not included.
        return (30010 <= errorCode && errorCode <= 30017)
                || 31910 == errorCode
                || 31912 <= errorCode && errorCode <= 31917
                || 32910 == errorCode
                || 32912 <= errorCode && errorCode <= 32917
                || 33910 == errorCode
                || 33912 <= errorCode && errorCode <= 33917
                ;
    }
    //是否属于解码异常
    public static boolean isDecodeError(int errorCode) {
        return 15400 == errorCode
                || 15401 == errorCode;
    }
    //是否属于播放中加载超时异常
    public static boolean isPlayingLoadTimeout(int errorCode) {
        // Inclusive ranges that leave out 31921, 32921 and 33921.
        return (30020 <= errorCode && errorCode <= 30023)
                || 31920 == errorCode
                || 31922 <= errorCode && errorCode <= 31923
                || 32920 == errorCode
                || 32922 <= errorCode && errorCode <= 32923
                || 33920 == errorCode
                || 33922 <= errorCode && errorCode <= 33923
                ;
    }
    //是否属于cdn错误
    public static boolean isCdnError(int errorCode) {
        // Covers 31000 to 31612 inclusive, which contains the 31400 to 31419 range that the
        // callers test beside it.
        return 31000 <= errorCode && errorCode <= 31612;
    }
    public final void updateLoadingDuration(){
        // Does nothing until startTime is above 0; e.g. a startTime of 5000 and a current value of
        // 6500 give 1500.
        if (startTime > 0) {
            loadingDuration = System.nanoTime() / 1000000L - startTime;
        }
    }

    public final void setPendingErrorCode(int pendingErrorCode) {
        this.pendingErrorCode = pendingErrorCode;
    }

	private void commitLiveErrorStatistics(int error, PlayVideoInfo playVideoInfo,
                                           SdkVideoInfo sdkVideoInfo) {
        // Builds the live record. Success comes from isFailureCode rather than isFatalError, and
        // the category fills bussinessType. Neither forcedErrorCode nor the timing statistics
        // apply here, and the statistics object is committed empty.
        Logger.d("ErrorTrack","vpm直播播放前成功/错误率 + 正片播放成功/错误率,trackVpmCommitPlayErrInfoStatisticsForLive") ;
        Logger.d("ErrorTrack","isSuccess=" + !isFailureCode(error) +" isPlaying="+false+" errorcode="+error);

        MotuVideoPlayErrInfo errInfo = new MotuVideoPlayErrInfo();
        errInfo.videoFormat = "-1";
        errInfo.playWay = "net";
        if (sdkVideoInfo != null) {
            errInfo.videoFormat = MappingTable.getFormatName(sdkVideoInfo.getCurrentQuality());
            errInfo.playWay = sdkVideoInfo.isLocalPlay()?"local":sdkVideoInfo.getNetworkType();
        }

        errInfo.mediaType = MotuMediaType.LIVE;
        errInfo.isSuccess = !isFailureCode(error);
        errInfo.errorMsg = getErrorDescription(error);

        errInfo.errorCode = error == 0 ? "" : String.valueOf(error);

        errInfo.bussinessType = getErrorCategory(error);

        errInfo.extInfoData = new HashMap<String, String>();

        errInfo.extInfoData.put("liveId", sdkVideoInfo == null ? "" : sdkVideoInfo.getVid());
        errInfo.extInfoData.put("liveUrl", sdkVideoInfo == null ? "" : sdkVideoInfo.getDirectUrl());
        errInfo.extInfoData.put("userId", track.vvTrack.getUserId());
        errInfo.extInfoData.put("utdId", UtProxy.getInstance().getUtdid());
        errInfo.extInfoData.put("vid", sdkVideoInfo != null ? sdkVideoInfo.getVid() : "");
        errInfo.extInfoData.put("psid", sdkVideoInfo != null ? sdkVideoInfo.getPsid() : "");
        errInfo.extInfoData.put("videoCode", TrackUtil.getCodecName(sdkVideoInfo));
        errInfo.extInfoData.put("sourceIdentity", "示例视频");
        errInfo.extInfoData.put("quitType", playVideoInfo.getExtras().getString("quitType", ""));
        String errorMsgIp = "";
        try {
            errorMsgIp = errorMsg != null ? PlayerUtil.intToIp(Integer.valueOf(errorMsg.IP)) : "";
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // cdnIP holds only the IP from the player message, while the IP extra field falls back to
        // the stream's extra info when errorMsg is null.
        errInfo.cdnIP = errorMsgIp;

        String videoIp = "";
        if (sdkVideoInfo != null) {
            videoIp = sdkVideoInfo.getExtraInfo();
        } else {
            videoIp = "";
        }
        errInfo.extInfoData.put("IP", errorMsg == null ? videoIp : errorMsgIp);
        errInfo.extInfoData.put("isCDN", Track.cdnLabel);

        Logger.d("ErrorTrack","isCDN=" +errInfo.extInfoData.get("isCDN"))  ;

        MotuVideoPlayErrStatisticsInfo statisticsInfo = new MotuVideoPlayErrStatisticsInfo();

        VpmProxy.commitVideoPlayError(errInfo, statisticsInfo, false);

    }
	public final void commitPlayErrorStatistics(final PlayVideoInfo playVideoInfo,
			final SdkVideoInfo sdkVideoInfo, TrackVpmErrorInfo vpmInfo) {
		// One code is chosen in priority order: VPM code 29200 first, then a non-zero mapped
		// request error, then any VPM code of 10000 or more, then a playCode of -997, -998 or
		// -995, and otherwise 0. For example, a request error with status 200 and code 40001 beats
		// a VPM code of 15400. playVideoInfo must be non-null.
		int currentError = 0;

		String playCode = playVideoInfo.getExtras().getString("playCode", "");

		 if ((vpmInfo != null && (vpmInfo.errorCode == 29200))) {
	            handleError(29200, playVideoInfo, sdkVideoInfo);
	            return;
	        }
		 
		if (vpmInfo != null && vpmInfo.requestError != null
				&& mapErrorCode(vpmInfo.requestError.getResponseCode(), vpmInfo.requestError.getErrorCode()) != 0) {
			//上报http错误
			currentError = mapErrorCode(vpmInfo.requestError.getResponseCode(), vpmInfo.requestError.getErrorCode());
		} else if (vpmInfo != null && vpmInfo.errorCode >= 10000) {
			currentError = vpmInfo.errorCode;
		} else if (!TextUtils.isEmpty(playCode)
				&& (playCode.equals("-997")
						|| playCode.equals("-998")
						|| playCode.equals("-995"))) {
			// Only the three listed strings reach Integer.valueOf, so this parse cannot fail.
			currentError = Integer.valueOf(playCode);
		}

        handleError(currentError, playVideoInfo, sdkVideoInfo);
    }
    /** Forgets the finished session's error state. */
    public final void clear() {
        // startTime and loadingDuration are left as they are.
        errorMsg = null;
        loadingMsg = null;
        loadingEndMsg = null;
        forcedErrorCode = null;
        pendingErrorCode = 0;
    }

	public final void setErrorMsg(PlayerErrorMsg msg) {
        this.errorMsg = msg;
    }

    public final void setLoadingEndMsg(PlayerLoadingEndMsg msg) {
        this.loadingEndMsg = msg;
    }

    public final void setLoadingMsg(PlayerLoadingMsg msg) {
        this.loadingMsg = msg;
    }
}
