// Stand-in for the streammedia SDK (not served): the settings of an MP3 encoding.
package com.alipay.streammedia.mmengine.audio;

public class AudioRecoderParams {
    private final int sampleRate;
    private final int format;
    private final int numberOfChannels;
    private final int encodeBitRate;
    private final int quality4Mp3;

    /** bitRate in kbit/s; quality 0 (best) to 9 (fastest), as LAME takes it. */
    public AudioRecoderParams(int sampleRate, int format, int numberOfChannels, int encodeBitRate, int quality4Mp3) {
        this.sampleRate = sampleRate;
        this.format = format;
        this.numberOfChannels = numberOfChannels;
        this.encodeBitRate = encodeBitRate;
        this.quality4Mp3 = quality4Mp3;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getFormat() {
        return format;
    }

    public int getNumberOfChannels() {
        return numberOfChannels;
    }

    public int getEncodeBitRate() {
        return encodeBitRate;
    }

    public int getQuality4Mp3() {
        return quality4Mp3;
    }
}
