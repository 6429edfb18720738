// Stand-in for the Youku UPS client SDK (com.youku.upsplayer, not served): the show part of the UPS reply.
package com.youku.upsplayer.module;

public class Show {
    public String[] showkind;
    public String title;
    public String show_thumburl;
    public String show_vthumburl_big_jpg;
    public int stage;
    public boolean exclusive;
    public String copyright;
    public String encodeid;
    public int video_pay;
}
