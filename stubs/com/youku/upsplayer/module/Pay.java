// Stand-in for the Youku UPS client SDK (com.youku.upsplayer, not served): the pay part of the UPS reply.
package com.youku.upsplayer.module;

public class Pay {
    public boolean can_play;
    public double price;
    public int duration;
}
