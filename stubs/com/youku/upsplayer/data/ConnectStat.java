// Stand-in for the Youku UPS client SDK (com.youku.upsplayer, not served): how a UPS request went.
package com.youku.upsplayer.data;

import com.youku.upsplayer.module.UtAntiTheaftBean;

public class ConnectStat {
    public boolean connect_success;
    public int response_code;
    public String errMsg;
    public String rawUpsData;
    public UtAntiTheaftBean utMsg;
}
