// Stand-in for the Youku UPS client SDK (com.youku.upsplayer, not served): the controller part of the UPS reply.
package com.youku.upsplayer.module;

public class Controller {
    public String is_phone_stream;
    public int stream_mode;
}
