// Stand-in for the Youku UPS client SDK (com.youku.upsplayer, not served): the user part of the UPS reply.
package com.youku.upsplayer.module;

public class User {
    public boolean vip;
}
