// Stand-in for the Youku UPS client SDK (com.youku.upsplayer, not served): the fee part of the UPS reply.
package com.youku.upsplayer.module;

public class Fee {
    public String[] paid_type;
}
