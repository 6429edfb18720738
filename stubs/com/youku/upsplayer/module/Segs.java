// Stand-in for the Youku UPS client SDK (com.youku.upsplayer, not served): one segment of a stream in the UPS reply.
package com.youku.upsplayer.module;

public class Segs {
    public String fileid;
    public long size;
    public long total_milliseconds_video;
    public long total_milliseconds_audio;
    public String cdn_url;
    public String rtmp_url;
    public int ad;
    public String[] cdn_backup;
}
