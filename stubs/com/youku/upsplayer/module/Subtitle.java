// Stand-in for the Youku UPS client SDK (com.youku.upsplayer, not served): one subtitle of the UPS reply.
package com.youku.upsplayer.module;

public class Subtitle {
    public String url;
    public String subtitle_lang;
}
