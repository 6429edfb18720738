// Stand-in for the Youku uplayer SDK (com.youku.uplayer, not served): a native loading-end report, parsed from its "key=value;key=value" text.
package com.youku.uplayer;

import java.util.HashMap;
import java.util.Map;

public class PlayerLoadingEndMsg {
    private Map<String, String> values = new HashMap<>();

    public static PlayerLoadingEndMsg creat(String text) {
        PlayerLoadingEndMsg msg = new PlayerLoadingEndMsg();
        msg.values = PlayerErrorMsg.parse(text);
        return msg;
    }

    public Double getCpuTakeUP() {
        return PlayerErrorMsg.number(values, "cpuTakeUP");
    }

    public Double getNetworkBPS() {
        return PlayerErrorMsg.number(values, "networkBPS");
    }

    public Double getStorageAvailability() {
        return PlayerErrorMsg.number(values, "storageAvailability");
    }
}
