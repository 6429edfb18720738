// Stand-in for the Youku UPS client SDK (com.youku.upsplayer, not served): the HTTP transport a GetUps client is given.
package com.youku.upsplayer;

import com.youku.upsplayer.data.ConnectStat;
import com.youku.upsplayer.request.NetworkParameter;

public interface IHttpTask {
    /** Fetches url; the stat says whether it connected, its HTTP code, and holds the body in rawUpsData. */
    ConnectStat getData(String url, NetworkParameter parameter);
}
