// Stand-in for the Youku UPS client SDK (com.youku.upsplayer, not served): one stream in the UPS reply.
package com.youku.upsplayer.module;

public class Stream {
    public Segs[] segs;
    public String media_type;
    public String stream_type;
    public String logo;
    public int milliseconds_audio;
    public int milliseconds_video;
    public long size;
    public String m3u8_url;
    public String audio_lang;
    public String subtitle_lang;
    public String drm_type;
    public String encryptR_server;
    public StreamExt stream_ext;
}
