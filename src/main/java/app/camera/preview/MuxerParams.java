/*
 * Plain settings holder; each instance owns a fresh EncoderOutput and a Muxer with no output path.
 */
package app.camera.preview;

import com.alipay.android.phone.mobilecommon.multimediabiz.biz.video.VideoDeviceWrapper;

/**
 * Settings of a hardware session's muxer: encoder kind, preview size, publish address and the
 * timestamps to continue from.
 */
public class MuxerParams {
    public int sessionType;
    public int vencHardware;
    public int cpu_level;
    public int vEncode;
    public int vPreviewWidth;
    public int vPreviewHeight;
    public String vPublishUrl;
    public long lastPtsUs;
    public long baseTimeMs;
    public EncoderOutput encoderOutput = new EncoderOutput();
    /** Its output is set by the session (a file) or by vPublishUrl at initMuxer. */
    public Muxer muxer = new Muxer(null);

    /**
     * Only sessionType is set; every other field keeps its default, such as 0 or null.
     */
    public static MuxerParams create(int sessionType) {
        MuxerParams params = new MuxerParams();
        params.sessionType = sessionType;
        return params;
    }

    /** Params for a live push session (type 1) with the given push config. */
    public static MuxerParams from(VideoDeviceWrapper.LiveConfig config) {
        // Only sessionType 1 and vencHardware 1 are set; the config's fields are not copied here.
        MuxerParams params = create(1);
        params.vencHardware = 1;
        return params;
    }
}
