// Stand-in for the streammedia engine's video file info (not served): what VideoUtils reads.
package com.alipay.streammedia.mmengine.video;

public class VideoInfo {
    /** Milliseconds. */
    public long duration;
    public float fps;
    /** Bits per second. */
    public int videoBitrate;
    public int width;
    public int height;
}
