// Stand-in for the Youku UPS client SDK (com.youku.upsplayer, not served): the after-video of the UPS reply.
package com.youku.upsplayer.module;

public class AfterVideoInfo {
    public Stream[] stream;
}
