// Stand-in for the Youku UPS client SDK (com.youku.upsplayer, not served): a stream's DRM extras in the UPS reply.
package com.youku.upsplayer.module;

public class StreamExt {
    public String copyright_key;
    public String chinaDrmExtInf;
    public Integer skipCnt;
}
