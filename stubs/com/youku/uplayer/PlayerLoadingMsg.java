// Stand-in for the Youku uplayer SDK (com.youku.uplayer, not served): a native loading-start report, parsed from its "key=value;key=value" text.
package com.youku.uplayer;

import java.util.HashMap;
import java.util.Map;

public class PlayerLoadingMsg {
    public String loadingState;
    public String playUrl;
    private Map<String, String> values = new HashMap<>();

    public static PlayerLoadingMsg creat(String text) {
        PlayerLoadingMsg msg = new PlayerLoadingMsg();
        msg.values = PlayerErrorMsg.parse(text);
        msg.loadingState = msg.values.get("loadingState");
        msg.playUrl = msg.values.get("playUrl");
        return msg;
    }

    public String getCdnIP() {
        return values.get("cdnIP");
    }

    /** The file id of a CDN URL: its last path part without the query. */
    public static String getFileId(String url) {
        if (url == null) {
            return "";
        }
        int q = url.indexOf('?');
        String path = q >= 0 ? url.substring(0, q) : url;
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public Double getNetSpped() {
        return PlayerErrorMsg.number(values, "netSpeed");
    }

    public Double getRangeDuration() {
        return PlayerErrorMsg.number(values, "rangeDuration");
    }

    public Double getImpairmentPoint() {
        return PlayerErrorMsg.number(values, "impairmentPoint");
    }
}
