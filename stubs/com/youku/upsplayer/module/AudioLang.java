// Stand-in for the Youku UPS client SDK (com.youku.upsplayer, not served): an audio language of the video in the UPS reply.
package com.youku.upsplayer.module;

public class AudioLang {
    public String langcode;
    public String vid;
}
