// Stand-in for the Youku UPS client SDK (com.youku.upsplayer, not served): the error part of the UPS reply.
package com.youku.upsplayer.module;

public class PlayError {
    public int code;
    public String note;
}
