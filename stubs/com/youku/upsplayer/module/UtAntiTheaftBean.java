// Stand-in for the Youku UPS client SDK (com.youku.upsplayer, not served): what the anti-theft log reports of one request.
package com.youku.upsplayer.module;

public class UtAntiTheaftBean {
    public boolean isCkeyError;
    public String ckeyErrorMsg;
    public String utid;
    public String psid;
    public String upsClientNetip;
    public String ckey;
    public String title;
    public String ccode;
    public String uid;
    public String vip;
    public String clientid;
}
