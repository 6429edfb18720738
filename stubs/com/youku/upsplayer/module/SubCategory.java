// Stand-in for the Youku UPS client SDK (com.youku.upsplayer, not served): a video's sub-category in the UPS reply.
package com.youku.upsplayer.module;

public class SubCategory {
    public String id;
}
