// Stand-in for the Youku UPS client SDK (com.youku.upsplayer, not served): the query parameters of a UPS request; each
// field that is set is sent under its own name.
package com.youku.upsplayer.request;

public class PlayVideoInfo {
    public String vid;
    public String showid;
    public String qxd;
    public String psid;
    public String password;
    public String src;
    public String language;
    public String client_ip;
    public String ccode;
    public String show_videoseq;
    public String utid;
    public String client_ts;
    public String point;
    public String audiolang;
    public String media_type;
    public String h265;
    public String network;
    public String tq;
    public String brand;
    public String os_ver;
    public String app_ver;
    public String mac;
    public String yktk;
    public String stoken;
    public String ptoken;
    public String encryptR_client;
    public String key_index;
    public String drm_type;
    public String d_type;
    public int upsInterfaceVersion;
    public boolean compress;
}
