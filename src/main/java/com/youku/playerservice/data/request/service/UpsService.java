/*
 * Requests play info for one video through a shared GetUps client and sorts each UPS answer into a
 * single success or error outcome. getVideoUrl configures the client for each call (host from
 * remote config or PlayerConfig, UPS type, a fresh anti-theft parameter) and passes checkResult as
 * the result callback. checkResult copies anti-theft data onto the SdkVideoInfo and logs preload
 * and timing events. It then checks, in order, for a connection failure, a ckey failure, a server
 * error and a missing stream before it reports success. Because upsClient is a shared field, each
 * call overwrites the host and parameters set by the previous call. putAntiTheftParams and
 * reportPreloadStart are static helpers that turn the anti-theft bean into tracking parameters.
 */
package com.youku.playerservice.data.request.service;

import android.content.Context;
import android.text.TextUtils;

import com.youku.antitheftchain.interfaces.AntiTheftChainClientType;
import com.youku.antitheftchain.interfaces.AntiTheftChainParam;
import com.youku.player.util.Logger;
import com.youku.player.util.OrangeConfigProxy;
import com.youku.playerservice.PlayerConfig;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.data.request.HttpTask;
import com.youku.playerservice.data.request.OnVideoRequestListener;
import com.youku.playerservice.error.VideoRequestError;
import com.youku.playerservice.statistics.PlayTimeTrack;
import com.youku.playerservice.statistics.proxy.UtProxy;
import com.youku.playerservice.util.MainThreadExecutor;
import com.youku.playerservice.util.PlayerUtil;
import com.youku.playerservice.util.SessionUnitil;
import com.youku.playerservice.util.TLogUtil;
import com.youku.upsplayer.GetUps;
import com.youku.upsplayer.IVideoInfoCallBack;
import com.youku.upsplayer.data.ConnectStat;
import com.youku.upsplayer.module.AntiTheftChainUtLogType;
import com.youku.upsplayer.module.PlayError;
import com.youku.upsplayer.module.UtAntiTheaftBean;
import com.youku.upsplayer.module.VideoInfo;
import com.youku.upsplayer.request.NetworkParameter;
import com.youku.upsplayer.request.PlayVideoInfo;
import com.youku.upsplayer.util.AntiTheftChainUtUtil;
import com.youku.upsplayer.util.AssertUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests play info from UPS through GetUps and turns each response into one listener callback,
 * either onSuccess or onError, posted through MainThreadExecutor. A null listener gets nothing.
 */
public class UpsService {

    /**
     * Reconfigured on every getVideoUrl call; its anti-theft parameter starts as null until the
     * first request sets one.
     */
    public GetUps upsClient;
    public boolean retryEnabled=false;
    public boolean enabled = true;
    public PlayTimeTrack playTimeTrack;
    public PlayerConfig playerConfig;

    public Context context;

    /**
     * config must be non-null, because getUpsDomain and getVideoUrl read it without a check; track
     * may be null, since checkResult tests it before use.
     */
    public UpsService(Context context, PlayerConfig config, PlayTimeTrack track) {
        TLogUtil.logPlayFlow("Construct 2");
        this.context = context;
        upsClient = new GetUps(context, new HttpTask());
        upsClient.setAntiTheftChainParam(null);
        playTimeTrack = track;
        playerConfig = config;
    }

    /**
     * A non-empty remote value under player_network_ups/ups_domain wins; a missing or empty value
     * falls back to the UPS host from PlayerConfig.
     */
    private String getUpsDomain() {
        String upsDomain = OrangeConfigProxy.getInstance().getConfig("player_network_ups", "ups_domain", null);
        if (TextUtils.isEmpty(upsDomain)) {
            upsDomain = playerConfig.getUpsHost();
        }
        return upsDomain;
    }
    /**
     * Runs as the GetUps callback and stops at the first match in a fixed order: connection
     * failure, ckey error in a debuggable build, server error other than -2004, missing stream,
     * then success. Every error path goes through reportError; only success is posted with
     * postAtFront.
     */
    private void checkResult(final SdkVideoInfo sdkVideoInfo, final VideoInfo videoInfo, final ConnectStat stat, final OnVideoRequestListener listener, String preloadType) {
        Logger.d("UpsService", "checkResult");
        // Set before reportPreloadStart, which reads antiTheftBean to build its event; moving this
        // line later would log whatever bean was there before.
        sdkVideoInfo.antiTheftBean = stat.utMsg;
        if ("history_preload".equals(preloadType) || "lianbo_preload".equals(preloadType)){
            reportPreloadStart(sdkVideoInfo, "upsGetVideoInfo", preloadType);
        }

        // Timing ends here for every outcome, before any error or success is decided.
        if(playTimeTrack != null)
            playTimeTrack.onEndReqUps();
        if (!stat.connect_success) {
            Logger.d("UpsService", "checkResult, return 2");
            // With no connection, the HTTP response code doubles as the error code, so
            // ErrorTrack.mapErrorCode sees the same value twice; e.g. response_code 103 later maps
            // to 20103.
            VideoRequestError error = new VideoRequestError(sdkVideoInfo);
            error.setResponseCode(stat.response_code);
            error.setErrorCode(stat.response_code);
            error.setErrMsg(stat.errMsg);
            error.setConnectStat(stat);
            reportError(listener, error);
            return;
        } else {
            if (videoInfo != null) {
                // rawUpsData is stored whenever a VideoInfo was parsed, so it is kept even if a
                // later check reports an error.
                sdkVideoInfo.setUserKey(stat.rawUpsData);
            }

            if (stat.utMsg != null) {
                // A ckey error is always logged, but only a debuggable build turns it into error
                // 28002; release builds go on to the server and stream checks.
                if (stat.utMsg.isCkeyError) {
                    AntiTheftChainUtUtil.utlog(AntiTheftChainClientType.Internal, AntiTheftChainUtLogType.CKEYERROR, stat.utMsg);

                    if (AssertUtil.isApkDebuggable(context)) {
                        Logger.d("UpsService", "checkResult, return 3");
                        VideoRequestError error = new VideoRequestError(sdkVideoInfo);
                        error.setResponseCode(stat.response_code);
                        error.setErrorCode(28002);
                        error.setErrMsg("ckey生成失败");
                        error.setConnectStat(stat);
                        reportError(listener, error);
                        return;
                    }
                }
            }

            // A server error with code -2004 is not reported here; it falls through to the stream
            // check and can still succeed if a stream exists.
            if (videoInfo != null && videoInfo.getError() != null && videoInfo.getError().code != -2004) {
                Logger.d("UpsService", "checkResult, return 4");
                PlayError vInfoError = videoInfo.getError();

                sdkVideoInfo.setPageSource(vInfoError.note);
                //服务端返回的错误，封装成Error传给调用者。
                VideoRequestError error = new VideoRequestError(sdkVideoInfo);
                error.setResponseCode(stat.response_code);
                error.setErrorCode(vInfoError.code);
                error.setNote(vInfoError.note);
                error.setConnectStat(stat);
                // The VideoInfo is attached before onError is posted, so the listener can read the
                // server data through error.getVideoInfo().
                sdkVideoInfo.attachVideoInfo(context, videoInfo);
                Logger.d("UpsService", "server err: " + vInfoError.code);
                Logger.d("UpsService", "note " + vInfoError.note);

                reportError(listener, error);

                return;
            } else {
                // Reached with no server error or with a -2004 one; a null videoInfo and a missing
                // stream both become error 28001.
                if (videoInfo == null || videoInfo.getStream() == null) {
                    //返回码为200但是没有取到视频播放地址
                    Logger.d("UpsService", "checkResult, return 5");
                    VideoRequestError error = new VideoRequestError(sdkVideoInfo);
                    error.setResponseCode(stat.response_code);
                    error.setErrorCode(28001);
                    error.setErrMsg("UPS返回信息节点异常导致解析不到播放地址");
                    error.setConnectStat(stat);
                    reportError(listener, error);
                    return;
                }
            }
            //ups接口获取成功
            new MainThreadExecutor().postAtFront(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        Logger.d("UpsService", "checkResult, call onSuccess");
                        sdkVideoInfo.attachVideoInfo(context, videoInfo);
                        listener.onSuccess(sdkVideoInfo);
                    }

                }
            });
            new MainThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        Logger.d("UpsService", "checkResult, call onStat");
                    }

                }
            });
        }
    }

    /**
     * A null sdkVideoInfo makes this a no-op. Otherwise it sends one UT event named by arg1,
     * carrying preloadType plus the anti-theft fields, then an anti-theft VODSTART log with the
     * same bean.
     */
    public static void reportPreloadStart(final SdkVideoInfo sdkVideoInfo, String arg1, String preloadType) {
        Logger.d("UpsService", "antiTheftChainLog--->arg1:"+arg1+",preloadType:"+preloadType);
        if (sdkVideoInfo != null) {
            HashMap<String, String> args = new HashMap<>();
            args.put("preloadType", preloadType);
            putAntiTheftParams(args, sdkVideoInfo.antiTheftBean, sdkVideoInfo.getVid());
            UtProxy.getInstance().commitEvent("", arg1, SessionUnitil.sessionId, args);
            AntiTheftChainUtUtil.utlog(AntiTheftChainClientType.Internal, AntiTheftChainUtLogType.VODSTART, sdkVideoInfo.antiTheftBean);
        }
    }

    /**
     * onError is delivered through MainThreadExecutor, and only when a listener exists.
     */
    private void reportError(final OnVideoRequestListener listener, final VideoRequestError error) {
        new MainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    Logger.e("UpsService", "reportError, call onError");
                    listener.onError(error);
                }

            }
        });
    }

    /**
     * Returns at once without calling the listener when sdkVideoInfo is null, so the caller never
     * gets an answer. playVideoInfo must be non-null, because its fields are read without a check.
     */
    public final void getVideoUrl(final PlayVideoInfo playVideoInfo,
                             Map<String, String> advParams,
                             NetworkParameter networkParameter,
                             final SdkVideoInfo sdkVideoInfo,
                             final OnVideoRequestListener listener, final String preloadType) {
        Logger.d("UpsService", "getVideoUrl, playVideoInfo=" + playVideoInfo);
        if (sdkVideoInfo == null) {
            Logger.e("UpsService", "empty sdkvideoinfo");
            return;
        }

        // A fresh anti-theft parameter is built for each call and filled before utid is
        // normalized, so it carries the utid exactly as received.
        AntiTheftChainParam mAntiTheftChainParam = new AntiTheftChainParam();
        mAntiTheftChainParam.setVid(playVideoInfo.vid);
        mAntiTheftChainParam.setServerEnv(0);
        mAntiTheftChainParam.setContext(context);
        mAntiTheftChainParam.setClientTs(playVideoInfo.client_ts);
        mAntiTheftChainParam.setAntiTheftChainClientType(AntiTheftChainClientType.Internal);
        mAntiTheftChainParam.setCcode(playVideoInfo.ccode);
        mAntiTheftChainParam.setClientIP(playVideoInfo.client_ip);
        mAntiTheftChainParam.setUtid(playVideoInfo.utid);
        String utidTemp = PlayerUtil.normalizeUtid(playVideoInfo.utid);
        // The normalized utid is written back into playVideoInfo, which changes the caller's
        // object for this request and for any reuse of it.
        playVideoInfo.utid = utidTemp;

        upsClient.setHost(getUpsDomain());
        upsClient.setReqHost(playerConfig.getPid());
        upsClient.setReqIp(playerConfig.getDeviceId());
        // The buffer size setting doubles as the UPS type, and interface version 2 overrides it;
        // e.g. a buffer size of 1 with version 2 sends type 2.
        int upsType = playerConfig.getBufferSize();
        if (playVideoInfo.upsInterfaceVersion == 2) {
            upsType = 2;
        }
        upsClient.setUpsType(upsType);
        upsClient.setAntiTheftChainParam(mAntiTheftChainParam);
        Logger.d("UpsService", "call getUrlInfo, playVideoInfo=" + playVideoInfo + ", adMap=" + advParams + ", parameter=" + networkParameter);
        // checkResult receives the result and posts listener calls through MainThreadExecutor
        // rather than calling them directly.
        upsClient.getUrlInfo(playVideoInfo, advParams, networkParameter, new IVideoInfoCallBack() {
            @Override
            public void onGetVideoInfoResult(VideoInfo videoInfo, ConnectStat stat) {
                Logger.d("UpsService", "getVideoUrl, onGetVideoInfoResult, videoInfo=" + videoInfo);
                checkResult(sdkVideoInfo, videoInfo, stat, listener, preloadType);
            }
        });
    }

    /**
     * Does nothing when utBean is null. String concatenation turns a null field into the text
     * "null". vid is put as given and may be null, and existing keys in params are overwritten.
     */
    public static void putAntiTheftParams(Map<String, String> params, UtAntiTheaftBean utBean, String vid) {
        if (utBean != null) {
            params.put("utdid", utBean.utid + "");
            params.put("psid", utBean.psid + "");
            params.put("ups_client_netip", utBean.upsClientNetip + "");
            params.put("ckey", utBean.ckey + "");
            params.put("vid", vid);
            params.put("title", utBean.title + "");
            params.put("log_type", "3");
            params.put("ccode", utBean.ccode + "");
            params.put("uid", utBean.uid + "");
            params.put("vip", utBean.vip + "");
            // error_msg is added only for a ckey error that carries a message.
            if (utBean.isCkeyError) {
                if (utBean.ckeyErrorMsg != null) {
                    params.put("error_msg", utBean.ckeyErrorMsg);
                }
            }

            // A null client id is written as "null" explicitly, which matches what concatenation
            // gives the other fields.
            if (utBean.clientid != null) {
                params.put("client_id", utBean.clientid + "");
            } else {
                params.put("client_id", "null");
            }
        }
    }

}
