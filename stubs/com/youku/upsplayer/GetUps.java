// Stand-in for the Youku UPS client SDK (com.youku.upsplayer, not served): the UPS client. It sends the query of a
// request.PlayVideoInfo (and the extra params) as a GET to <host>/ups/get.json through its
// IHttpTask, on its own thread, and parses the reply's "data" object into a VideoInfo.
package com.youku.upsplayer;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.youku.antitheftchain.interfaces.AntiTheftChainParam;
import com.youku.upsplayer.data.ConnectStat;
import com.youku.upsplayer.module.UtAntiTheaftBean;
import com.youku.upsplayer.module.VideoInfo;
import com.youku.upsplayer.request.NetworkParameter;
import com.youku.upsplayer.request.PlayVideoInfo;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.util.Map;

public class GetUps {
    private final IHttpTask httpTask;
    private AntiTheftChainParam antiTheftChainParam;
    private String host;
    private String reqHost;
    private String reqIp;
    private int upsType;

    public GetUps(Context context, IHttpTask httpTask) {
        this.httpTask = httpTask;
    }

    public void setAntiTheftChainParam(AntiTheftChainParam param) {
        this.antiTheftChainParam = param;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setReqHost(String reqHost) {
        this.reqHost = reqHost;
    }

    public void setReqIp(String reqIp) {
        this.reqIp = reqIp;
    }

    public void setUpsType(int upsType) {
        this.upsType = upsType;
    }

    public void getUrlInfo(final PlayVideoInfo info, final Map<String, String> params,
                           final NetworkParameter parameter, final IVideoInfoCallBack callBack) {
        final String url = buildUrl(info, params);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ConnectStat stat = httpTask.getData(url, parameter);
                VideoInfo videoInfo = null;
                if (stat.connect_success) {
                    try {
                        JSONObject reply = JSON.parseObject(stat.rawUpsData);
                        JSONObject data = reply == null ? null : reply.getJSONObject("data");
                        videoInfo = data == null ? null : data.toJavaObject(VideoInfo.class);
                    } catch (RuntimeException e) {
                        stat.connect_success = false;
                        stat.errMsg = "bad UPS reply: " + e.getMessage();
                    }
                }
                stat.utMsg = antiTheftBean(info, videoInfo);
                if (callBack != null) {
                    callBack.onGetVideoInfoResult(videoInfo, stat);
                }
            }
        }, "GetUps").start();
    }

    private String buildUrl(PlayVideoInfo info, Map<String, String> params) {
        StringBuilder url = new StringBuilder(host).append("/ups/get.json?ups_type=").append(upsType)
            .append("&ups_interface_version=").append(info.upsInterfaceVersion)
            .append("&compress=").append(info.compress ? 1 : 0);
        append(url, "req_host", reqHost);
        append(url, "req_ip", reqIp);
        for (Field field : PlayVideoInfo.class.getFields()) {
            if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers())) {
                try {
                    append(url, field.getName(), (String) field.get(info));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                append(url, entry.getKey(), entry.getValue());
            }
        }
        return url.toString();
    }

    private static void append(StringBuilder url, String name, String value) {
        if (value != null) {
            try {
                url.append('&').append(name).append('=').append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private UtAntiTheaftBean antiTheftBean(PlayVideoInfo info, VideoInfo videoInfo) {
        UtAntiTheaftBean bean = new UtAntiTheaftBean();
        bean.utid = info.utid;
        bean.ccode = info.ccode;
        if (antiTheftChainParam != null) {
            bean.clientid = antiTheftChainParam.clientIP;
        }
        if (videoInfo != null && videoInfo.getUps() != null) {
            bean.psid = videoInfo.getUps().psid;
            bean.upsClientNetip = videoInfo.getUps().ups_client_netip;
        }
        if (videoInfo != null && videoInfo.getVideo() != null) {
            bean.title = videoInfo.getVideo().title;
        }
        return bean;
    }
}
