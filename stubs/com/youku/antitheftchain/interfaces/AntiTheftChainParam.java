// Stand-in for the Youku anti-theft-chain SDK (com.youku.antitheftchain, not served): the parameters of one UPS request's key.
package com.youku.antitheftchain.interfaces;

import android.content.Context;

public class AntiTheftChainParam {
    public String vid;
    public int serverEnv;
    public Context context;
    public String clientTs;
    public AntiTheftChainClientType clientType;
    public String ccode;
    public String clientIP;
    public String utid;

    public void setVid(String vid) { this.vid = vid; }
    public void setServerEnv(int serverEnv) { this.serverEnv = serverEnv; }
    public void setContext(Context context) { this.context = context; }
    public void setClientTs(String clientTs) { this.clientTs = clientTs; }
    public void setAntiTheftChainClientType(AntiTheftChainClientType type) { this.clientType = type; }
    public void setCcode(String ccode) { this.ccode = ccode; }
    public void setClientIP(String clientIP) { this.clientIP = clientIP; }
    public void setUtid(String utid) { this.utid = utid; }
}
