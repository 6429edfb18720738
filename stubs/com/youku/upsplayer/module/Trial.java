// Stand-in for the Youku UPS client SDK (com.youku.upsplayer, not served): the trial part of the UPS reply.
package com.youku.upsplayer.module;

public class Trial {
    public int look_ten_type;
    public String type;
    public String time;
    public String episodes;
    public String trial_str;
}
