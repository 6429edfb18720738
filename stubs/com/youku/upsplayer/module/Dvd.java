// Stand-in for the Youku UPS client SDK (com.youku.upsplayer, not served): the head/tail and audio languages of the UPS reply.
package com.youku.upsplayer.module;

public class Dvd {
    public String head;
    public String tail;
    public AudioLang[] audiolang;
}
