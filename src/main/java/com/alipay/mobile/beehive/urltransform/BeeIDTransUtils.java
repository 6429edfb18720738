package com.alipay.mobile.beehive.urltransform;

import android.text.TextUtils;

import com.alipay.android.phone.mobilecommon.multimedia.api.APMToolService;
import com.alipay.android.phone.mobilecommon.multimedia.api.MultimediaVideoService;
import com.alipay.android.phone.mobilecommon.multimedia.api.interf.APMultimediaVideoServiceProtocol;
import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.beehive.utils.LogUtils;
import com.alipay.mobile.beehive.utils.MicroServiceUtil;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MicroApplicationContext;
import com.alipay.mobile.h5container.service.H5EventHandlerService;
import com.alipay.mobile.nebula.process.H5IpcServer;
import com.alipay.mobile.nebula.util.H5Utils;

/**
 * 此类为transform工具类，用于对videoId、localId和djangoId解析
 *
 */
public class BeeIDTransUtils {

    /**
     * Mutable result of generateCoreInfo. The method creates it with the caller's url and type,
     * then overwrites fields as each resolution step succeeds, so a step that fails leaves the
     * earlier values in place.
     */
    public static class PlayerCoreInfo {
        /**
         * String: 原始url，或解析后的播放地址、本地路径
         */
        public String url;
        /**
         * int: video type
         * <p> 1: url未解析</p>
         * <p> 3: url已解析为播放地址或本地路径</p>
         */
        public int type;
        /**
         * 是否使用UPS接口
         */
        public boolean needUps;

        /**
         * needUps starts true and is cleared only by generateCoreInfo's resource branch and its
         * http/rtmp/file branch. Any other url keeps true along with the caller's idType.
         */
        public PlayerCoreInfo(String url, int type) {
            this.url = url;
            this.type = type;
            needUps = true;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("PlayerCoreInfo{");
            sb.append("url='").append(url).append('\'');
            sb.append(", type=").append(type);
            sb.append(", needUps=").append(needUps);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * 解析url，返回对应的type和url值
     *
     * @param url 待解析的url
     * @param idType 初始的type
     * @return 返回值为PlayerCoreInfo对象
     */
    public static PlayerCoreInfo generateCoreInfo(String url, int idType) {

        // url must not be null, because its prefixes are read with startsWith and no null check.
        // Input that matches no prefix returns this object unchanged.
        PlayerCoreInfo playerCoreInfo = new PlayerCoreInfo(url, idType);

        // 本地化后的url判断
        if (url.startsWith("https://resource/")) {
            // Every resource id starts as type 1 and is raised to 3 only if a lookup below yields
            // a usable path or URL.
            playerCoreInfo.type = 1;
            // 线上配置是否打开播放DJango相关ID和local id，默认打开
            boolean newCoreWhenPlayingLocalIdOrDJangoId = true;
            MicroApplicationContext microApplicationContext = LauncherApplicationAgent.getInstance().getMicroApplicationContext();
            String key = "enableNewCoreWhenPlayingLocalIdOrDJangoId";
            String val = "true";
            // A missing ConfigService or an empty config value keeps val at "true", so the switch
            // is on by default. parseBoolean turns any value other than "true", ignoring case,
            // into false.
            ConfigService configService = microApplicationContext.findServiceByInterface(ConfigService.class.getName());
            if (configService != null) {
                String tmpVal = configService.getConfig(key);
                if (!TextUtils.isEmpty(tmpVal)) {
                    val = tmpVal;
                }
            }
            try {
                newCoreWhenPlayingLocalIdOrDJangoId = Boolean.parseBoolean(val);
            } catch (Exception e) {
                LogUtils.logException("BeeVideoPlayerViewWrapper", e);
            }
            LogUtils.logDebug("BeeVideoPlayerViewWrapper", "generateCoreInfo, key=" + key + ", val=" + val + ", newCore=" + newCoreWhenPlayingLocalIdOrDJangoId);

            // Resource ids never use UPS, whether or not the switch is on and whether or not a
            // lookup succeeds.
            playerCoreInfo.needUps = false;
            LogUtils.logDebug("BeeVideoPlayerViewWrapper", "generateCoreInfo, local resource, vid=" + url);
            String vid = url.replace("https://resource/", "");
            if (!TextUtils.isEmpty(vid)) {
                String suffix = ".video";
                if (vid.endsWith(suffix)) {
                    vid = vid.replace(suffix, "");
                } else {
                    suffix = ".image";
                    if (vid.endsWith(suffix)) {
                        vid = vid.replace(suffix, "");
                    }
                }
                playerCoreInfo.url = vid;
            }
            LogUtils.logDebug("BeeVideoPlayerViewWrapper", "generateCoreInfo, after trim, newVid=" + vid);
            // With the switch off, the trimmed id is returned as type 1 and no lookup runs.
            if (!TextUtils.isEmpty(vid) && newCoreWhenPlayingLocalIdOrDJangoId) {
                if (vid.startsWith("apml")) {
                    // localId解码为本地路径
                    LogUtils.logDebug("BeeVideoPlayerViewWrapper", "generateCoreInfo, is LocalId");
                    String localPath = BeeIDTransUtils.decodeLocalId(vid);
                    LogUtils.logWarn("BeeVideoPlayerViewWrapper", "generateCoreInfo, call ipc, path=" + localPath);
                    if (!TextUtils.isEmpty(localPath) && (localPath.startsWith("/") || localPath.startsWith("file://"))) {
                        if (localPath.startsWith("file://")) {
                            localPath = localPath.replace("file://", "");
                            LogUtils.logDebug("BeeVideoPlayerViewWrapper", "generateCoreInfo, trim file://, localPath=" + localPath);
                        }
                        playerCoreInfo.url = localPath;
                        playerCoreInfo.type = 3;
                    }
                } else {
                    // Everything from the first "|" onward is dropped, so "abc|x=1" looks up
                    // "abc".
                    if (vid.contains("|")) {
                        // 去参数
                        vid = vid.substring(0, vid.indexOf("|"));
                        LogUtils.logDebug("BeeVideoPlayerViewWrapper", "generateCoreInfo, DJangoId, newVid=" + vid);
                    }
                    if (!TextUtils.isEmpty(vid)) {
                        String localPath = getVideoPathById(vid);
                        LogUtils.logDebug("BeeVideoPlayerViewWrapper", "generateCoreInfo, after getVideoPathById, localPath=" + localPath);
                        // A local cached path wins. Only when no path starting with "/" is found
                        // does the code ask the video service to build a remote URL.
                        if (!TextUtils.isEmpty(localPath) && localPath.startsWith("/")) {
                            playerCoreInfo.url = localPath;
                            playerCoreInfo.type = 3;
                        } else {
                            APMultimediaVideoServiceProtocol multimediaVideoServiceProtocol = MicroServiceUtil
                                    .getService(MultimediaVideoService.class);
                            if (multimediaVideoServiceProtocol != null) {
                                try {
                                    // buildUrl's result is kept only if it starts with "http". An
                                    // exception is logged and leaves the id as type 1.
                                    String crossRegionUrl = multimediaVideoServiceProtocol.buildUrl(vid, null);
                                    LogUtils.logDebug("BeeVideoPlayerViewWrapper", "generateCoreInfo, call buildUrl, url=" + crossRegionUrl);
                                    if (!TextUtils.isEmpty(crossRegionUrl)
                                            && crossRegionUrl.startsWith("http")) {
                                        playerCoreInfo.url = crossRegionUrl;
                                        playerCoreInfo.type = 3;
                                    }
                                } catch (Exception e) {
                                    LogUtils.logException("BeeVideoPlayerViewWrapper", e);
                                }
                            }
                        }
                    }
                }
            }
        } else if (url.startsWith("http") || url.startsWith("rtmp") || url.startsWith("/") || url.startsWith("file")) {
            // http, rtmp, 本地路径
            playerCoreInfo.needUps = false;

            // file://XXX
            if (url.startsWith("file://")) {
                playerCoreInfo.url = url.replace("file://", "");
            }
        }
        LogUtils.logDebug("BeeVideoPlayerViewWrapper", "generateCoreInfo finished, info=" + playerCoreInfo);
        return playerCoreInfo;
    }

    /**
     * 根据djangoId获取视频本地路径
     *
     */
    public static String getVideoPathById(String djangoId) {
        // Returns the local file path for a DJango id. It returns null when the service or IPC
        // proxy is absent or a call throws. generateCoreInfo treats null, or any value not
        // starting with "/", as no local copy.
        LogUtils.logDebug("BeeVideoPlayerViewWrapper", "getVideoPathById, djangoId=" + djangoId);
        // In the tiny-app child process the lookup goes over IPC through the H5IpcServer proxy. In
        // other processes MultimediaVideoService answers directly.
        if (H5Utils.isInTinyProcess()) {
            H5EventHandlerService h5EventHandlerService = MicroServiceUtil.getService(H5EventHandlerService.class);
            if (h5EventHandlerService == null) {
                return null;
            }
            try {
                H5IpcServer ipcProxy = h5EventHandlerService.getIpcProxy(H5IpcServer.class);
                if (ipcProxy != null) {
                    String localPath = ipcProxy.getVideoPathById(djangoId);
                    LogUtils.logDebug("BeeVideoPlayerViewWrapper", "getVideoPathById throw IPC, path=" + localPath);
                    return localPath;
                } else {
                    return null;
                }
            } catch (Throwable e) {
                // Throwable is caught, not just Exception, so an IPC failure falls through to the
                // final null.
                LogUtils.logException("BeeVideoPlayerViewWrapper", e);
            }
        } else {
            MultimediaVideoService multimediaVideoService = MicroServiceUtil.getService(MultimediaVideoService.class);
            if (multimediaVideoService == null) {
                return null;
            }
            try {
                String localPath = multimediaVideoService.getVideoPathById(djangoId);
                LogUtils.logDebug("BeeVideoPlayerViewWrapper", "getVideoPathById, path=" + localPath);
                return localPath;
            } catch (Throwable e) {
                LogUtils.logException("BeeVideoPlayerViewWrapper", e);
            }
        }
        return null;
    }

    public static String decodeLocalId(String localId) {
        if (H5Utils.isInTinyProcess()) {
            // 小程序子进程
            H5EventHandlerService h5EventHandlerService = MicroServiceUtil.getService(H5EventHandlerService.class);
            if (h5EventHandlerService != null) {
                try {
                    H5IpcServer h5TinyIpcServer = h5EventHandlerService.getIpcProxy(H5IpcServer.class);
                    if (h5TinyIpcServer != null) {
                        return h5TinyIpcServer.decodeToPath(localId);
                    }
                } catch (Throwable e) {
                    LogUtils.logException("BeeVideoPlayerViewWrapper", e);
                }
            }
        } else {
            // Exceptions from decodeToPath are not caught in this branch and reach the caller.
            APMToolService apmToolService = MicroServiceUtil.getService(APMToolService.class);
            if (apmToolService != null) {
                String path = apmToolService.decodeToPath(localId);
                LogUtils.logDebug("BeeVideoPlayerViewWrapper", "localId :" + localId + " path:" + path);
                return path;
            } else {
                LogUtils.logError("BeeVideoPlayerViewWrapper", "apmToolService ==null ");
            }
        }
        return null;
    }

}
