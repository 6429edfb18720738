// Stand-in for the Youku UPS client SDK (com.youku.upsplayer, not served): the request echo of the UPS reply.
package com.youku.upsplayer.module;

public class Ups {
    public String psid;
    public String ups_client_netip;
}
