// Stand-in for the Youku UPS client SDK (com.youku.upsplayer, not served): the connection settings of a request.
package com.youku.upsplayer.request;

public class NetworkParameter {
    public int read_timeout;
    public int connect_timeout;
    public String cookie;
    public String userAgent;
}
