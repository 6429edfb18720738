// Stand-in for the Youku uplayer SDK (com.youku.uplayer, not served): a native error report, parsed from its "key=value;key=value" text.
package com.youku.uplayer;

import java.util.HashMap;
import java.util.Map;

public class PlayerErrorMsg {
    public String IP;
    public String URL;
    public String via;
    public String connList;
    public String KTime;
    public String CDNTime;

    public static PlayerErrorMsg creat(String text) {
        Map<String, String> m = parse(text);
        PlayerErrorMsg msg = new PlayerErrorMsg();
        msg.IP = m.get("IP");
        msg.URL = m.get("URL");
        msg.via = m.get("via");
        msg.connList = m.get("connList");
        msg.KTime = m.get("KTime");
        msg.CDNTime = m.get("CDNTime");
        return msg;
    }

    /** Splits "k=v;k=v" text into its pairs; a part with no '=' is skipped. */
    static Map<String, String> parse(String text) {
        Map<String, String> map = new HashMap<>();
        if (text != null) {
            for (String part : text.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    map.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                }
            }
        }
        return map;
    }

    static Double number(Map<String, String> map, String key) {
        try {
            return Double.valueOf(map.get(key));
        } catch (RuntimeException e) {
            return 0d;
        }
    }
}
