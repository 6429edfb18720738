/*
 * Fetches playback info for a video. getVideoUrl either hands the video info straight back to the
 * listener or builds request fields and network settings and passes them to UpsService, which
 * reports to the same listener. The request fields combine values from the video info, from
 * PlayerConfig and its token provider, from the device and network state, and from a DRM key step.
 * Cookie and user agent are read once, in the constructor. withSubtitle and extraParams must be
 * set before getVideoUrl, because it reads them when it runs.
 */
package com.youku.playerservice.data.request;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ut.device.UTDevice;
import com.youku.player.util.Logger;
import com.youku.player.util.OrangeConfigProxy;
import com.youku.playerservice.PlayerConfig;
import com.youku.playerservice.data.MediaMap;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.data.request.service.UpsService;
import com.youku.playerservice.statistics.PlayTimeTrack;
import com.youku.playerservice.util.DrmManager;
import com.youku.playerservice.util.PlayerUtil;
import com.youku.uplayer.LogTag;
import com.youku.upsplayer.request.NetworkParameter;
import com.youku.upsplayer.request.PlayVideoInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 在线正片视频信息服务
 */
public class OnlineVideoRequest {
    /**
     * Used for both the read and the connect timeout in buildNetworkParameter.
     */
    public int timeout = 50000;
    public Context context;
    public String cookie;
    public String userAgent;

    public PlayTimeTrack playTimeTrack;
    public PlayerConfig playerConfig;
    public boolean withSubtitle = false;
    public Map<String, String> extraParams;

    public OnlineVideoRequest(Context context
            , PlayerConfig config
            , PlayTimeTrack playTimeTrack) {
        this.context = context;
        // Read only once, so a cookie that changes later is not seen by requests from this object.
        this.cookie = config.getTokenProvider().getValue("cookie");
        this.userAgent = config.getClientId();
        this.playTimeTrack = playTimeTrack;
        this.playerConfig = config;
    }

    private PlayVideoInfo buildPlayVideoInfo(SdkVideoInfo videoInfo, String playScene) {
        //  组装请求参数 create request params
        PlayVideoInfo playVideoInfo = new PlayVideoInfo();
        playVideoInfo.upsInterfaceVersion = videoInfo.getUpsInterfaceVersion();
        playVideoInfo.compress = videoInfo.isCompress();
        // qxd is sent only when a preferred stream is set; an unmapped quality gives an empty
        // code.
        if (videoInfo.isPreferredStream()) {
            playVideoInfo.qxd = toStreamTypeCode(videoInfo.getInitialQuality());
        }
        if (!TextUtils.isEmpty(videoInfo.getSubtitleLang())) {
            playVideoInfo.psid = videoInfo.getSubtitleLang();
        }
        // If the id fails the isVid check, vid is sent empty and the value goes out as showid
        // instead.
        if (!PlayerUtil.isVid(videoInfo.getVid())) {
            playVideoInfo.vid = "";
            playVideoInfo.showid = videoInfo.getVid();
        } else {
            playVideoInfo.vid = videoInfo.getVid();
        }
        // set password
        if (!TextUtils.isEmpty(videoInfo.getExtraParam())) {
            playVideoInfo.password = videoInfo.getExtraParam();
        }
        if (!TextUtils.isEmpty(videoInfo.getCdnKey())) {
            playVideoInfo.src = videoInfo.getCdnKey();
        }
        playVideoInfo.language = videoInfo.getPreferredLang();
        playVideoInfo.client_ip = PlayerUtil.getIpAddress(context);
        // The session key wins when it is non-empty. If not, the source URL is used when
        // non-empty, and the literal is used when both are empty.
        playVideoInfo.ccode = !TextUtils.isEmpty(playerConfig.getSessionKey())
                ? playerConfig.getSessionKey()
                : !TextUtils.isEmpty(videoInfo.getSourceUrl())
                ? videoInfo.getSourceUrl()
                : "01010101";

        int videoSequence = videoInfo.getStage();
        // A stage of 0 means show_videoseq is left unset.
        if (videoSequence != 0) {
            playVideoInfo.show_videoseq = String.valueOf(videoSequence);
        }
        playVideoInfo.utid = UTDevice.getUtdid(context);
        playVideoInfo.client_ts = String.valueOf(System.currentTimeMillis() / 1000L);

        playVideoInfo.point = "1";
        playVideoInfo.audiolang = "1";
        playVideoInfo.media_type = withSubtitle ? "standard,audio,subtitle" : "standard,audio";

        //0：不请求h.265，1：请求h.265
        boolean notRequest265 = videoInfo.isSeekableFlag();
        Logger.d(LogTag.TAG_PLAYER, "createPlayVideoInfo --> isNotRequest265 :" + notRequest265);
        // Sends "1" only when the seekable flag is false and the config allows H.265; otherwise it
        // sends "0".
        playVideoInfo.h265 = notRequest265 || !playerConfig.useH265() ? "0" : "1";

        // 附加识别当前网络类型
        String networkString = "9999";
        // Type 1 maps to "1000", types 2 to 4 map to "4000", and any other value keeps "9999".
        int networkType = PlayerUtil.getNetworkType(context);
        switch (networkType) {
            case 1:
                networkString = "1000";
                break;
            case 2:
            case 3:
            case 4:
                networkString = "4000";
                break;
        }
        playVideoInfo.network = networkString;

        playVideoInfo.tq = "0";
        // Only a scene equal to "normal_load", ignoring case, keeps tq at "0"; a null scene also
        // gives "1".
        if (!"normal_load".equalsIgnoreCase(playScene)) {
            playVideoInfo.tq = "1";
        }

        playVideoInfo.brand = android.os.Build.BRAND;
        playVideoInfo.os_ver = playerConfig.getPlatform();
        playVideoInfo.app_ver = playerConfig.getCookie();
        playVideoInfo.mac = playerConfig.getGuid();

        playVideoInfo.yktk = playerConfig.getTokenProvider().getValue("yktk");
        playVideoInfo.stoken = playerConfig.getTokenProvider().getValue("stoken");
        playVideoInfo.ptoken = playerConfig.getTokenProvider().getValue("ptoken");

        // If any step throws, the error is logged and encryptR_client and key_index stay unset,
        // but the request still goes ahead.
        try {
            Logger.d("DrmManager", "播放请求前从安全保镖接口获取加密R1，将encryptR_client和key_index参数传给ups服务端");
            String key_index = DrmManager.getKeyIndex(context);
            String staticSafeEncrypt = DrmManager.encryptAes(context, key_index, "");
            String encryptR_client = PlayerUtil.encode(staticSafeEncrypt);
            playVideoInfo.encryptR_client = encryptR_client;
            playVideoInfo.key_index = key_index;
            Logger.d("DrmManager", "staticSafeEncrypt:" + staticSafeEncrypt);
            Logger.d("DrmManager", "encryptR_client:" + encryptR_client);
            Logger.d("DrmManager", "key_index:" + key_index);
        } catch (Exception e) {
            Logger.e("OnlineVideoRequest", e);
        }
        playVideoInfo.drm_type = String.valueOf(videoInfo.getStreamMask());
        //打开杜比
        String dolby_switch = OrangeConfigProxy.getInstance().getConfig("network_retry_config", "dolby_switch", "0");
        if ("1".equals(dolby_switch)) {
            playVideoInfo.d_type = MediaMap.getDolbyType();
        }

        return playVideoInfo;
    }

    private NetworkParameter buildNetworkParameter() {
        //获取networkParameter
        NetworkParameter networkParameter = new NetworkParameter();
        networkParameter.read_timeout = timeout;
        networkParameter.connect_timeout = timeout;
        networkParameter.cookie = cookie;
        networkParameter.userAgent = userAgent;
        return networkParameter;
    }


    // 将清晰度类型转换为ups请求的qxd参数
    public static String toStreamTypeCode(int streamType) {
        String code = "";
        if (streamType == 5) {
            code = "1";
        } else if (streamType == 2) {
            code = "2";
        } else if (streamType == 1) {
            code = "3";
        } else if (streamType == 0) {
            code = "4";
        } else if (streamType == 4) {
            code = "5";
        }
        return code;
    }

    /**
     * 请求播放正片视频信息
     *
     * @param listener 视频请求结果回调
     */
    public final void getVideoUrl(SdkVideoInfo videoInfo, String playScene, OnVideoRequestListener listener) {
        Logger.d(LogTag.TAG_PLAYER, "获取正片信息 getVideoUrl");
        // Stream types 2 and 4 skip the network: the listener gets the same videoInfo back at
        // once, on the caller's thread.
        if (videoInfo.getStreamType() == 2
                || videoInfo.getStreamType() == 4) {
            listener.onSuccess(videoInfo);
        } else {
            if (playTimeTrack != null) {
                playTimeTrack.onStartReqUps();
            }
            PlayVideoInfo playVideoInfo = buildPlayVideoInfo(videoInfo, playScene);
            UpsService service = new UpsService(context, playerConfig, playTimeTrack);
            NetworkParameter networkParameter = buildNetworkParameter();
            // Defaults are made only when nothing was set; the created map is then kept in the
            // field and reused by later calls.
            if (extraParams == null) {
                extraParams = new HashMap<>(2);
                extraParams.put("needad", "0");
                extraParams.put("needbf", "1");
            }
            service.getVideoUrl(playVideoInfo, extraParams, networkParameter, videoInfo, listener, playScene);
        }
    }

    public final void setExtraParams(Map<String, String> extraParams) {
        this.extraParams = extraParams;
    }

    public final void setWithSubtitle(boolean withSubtitle) {
        this.withSubtitle = withSubtitle;
    }

}
