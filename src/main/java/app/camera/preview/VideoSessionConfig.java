/*
 * Holds one recording session's settings and derives its encoded frame size. The constructor gives
 * each session a random id, a video id and an output file. By session type it then builds either
 * hardware muxer params or a software Muxer on that file, so only one of muxer and encoder is set.
 * setEncodeSize turns a preview size into the encoded size using landscape and aspectRatio, which
 * must be set before the call. It rounds to cropInterval and, when the option is on, rescales
 * through adjustSizeToMinSide.
 */
package app.camera.preview;

import com.alipay.android.phone.mobilecommon.multimediabiz.biz.config.ConfigManager;
import com.alipay.android.phone.mobilecommon.multimediabiz.biz.utils.VideoUtils;
import com.alipay.android.phone.mobilecommon.multimediabiz.biz.video.VideoDeviceWrapper;
import com.alipay.android.phone.mobilecommon.multimediabiz.biz.video.VideoFileManager;
import com.alipay.xmedia.common.biz.log.Logger;

import java.io.File;
import java.util.UUID;

public class VideoSessionConfig {

    public static final Logger LOG = VideoUtils.getVideoLog("SessionConfig");

    public Muxer muxer;
    public MuxerParams encoder;
    /** The live push config a hardware session's muxer params are made from. */
    public VideoDeviceWrapper.LiveConfig mediaConfig;
    public int previewWidth;
    public int previewHeight;

    public long lastPtsUs = 0;
    public long baseTimeMs = 0;

    public int sessionType = 0;
    public static int DEFAULT_WIDTH = 368;
    public static int DEFAULT_HEIGHT = 640;
    public static int LOW_WIDTH = 480;
    public static int HIGH_WIDTH = 848;
    //video
    public int videoWidth = DEFAULT_WIDTH;
    public int videoHeight = DEFAULT_HEIGHT;
    public int bitrate = 1100800;
    //audio
    public int audioSampleRate = 44100;
    public int audioBitrate = 16000;
    public int audioChannels = 1;

    //session level statistics
    public int frameCount = 0;

    public boolean sizeSet = false;

    public int frameRate = 25;

    /**
     * Any value at or below zero skips cropping, so setEncodeSize copies the preview size, swapped
     * in landscape.
     */
    public float aspectRatio = -1;

    /**
     * Step that derived sizes are rounded to; read from the common video config once per instance.
     */
    public int cropInterval = ConfigManager.getInstance().getCommonConfigItem().videoConf.videoCropInterval;

    public boolean audioEnabled = true;
    public boolean landscape = false;

    public UUID sessionId;
    public String videoId;
    public String outputPath;
    public File outputFile;

    public VideoSessionConfig(int sType, boolean isLandscape){
        sessionId = UUID.randomUUID();
        videoId = VideoFileManager.getInstance().genVideoId(null);
        File opFile = new File(VideoFileManager.getInstance().generateVideoPath(videoId));
        sessionType = sType;

        // Type 1 takes the hardware path: bitrate drops to 800 * 1024 unless the live config gives
        // a positive rate.
        if(isHardwareEncode()){
            bitrate = 800 * 1024;
            encoder = MuxerParams.create(sessionType);
            if(VideoDeviceWrapper.getLiveConfig().rate>0){
                bitrate = VideoDeviceWrapper.getLiveConfig().rate;
            }
            encoder.vencHardware = 1;

        } else {
            // Software path: the Muxer writes to the generated file and encoder stays null, so
            // getEncoderInfo returns null.
            muxer = new Muxer(opFile.getAbsolutePath());
        }
        outputFile = opFile;
        outputPath = opFile.getAbsolutePath();
        landscape = isLandscape;
    }

    public EncoderOutput getEncoderInfo(){
        if(encoder==null){
            return null;
        }
        return encoder.encoderOutput;
    }


    /**
     * Sets sizeSet and fills videoWidth and videoHeight from the preview size; in landscape the
     * preview width becomes the height.
     */
    public void setEncodeSize(int width,int height){
        sizeSet = true;//再也不需要重设一次了
        if(landscape){
            videoHeight = width;
            if(aspectRatio>0){//长宽确定，且由于有裁剪，需要取稳定的value
                videoWidth = (int) (width*aspectRatio);
                videoWidth = videoWidth / cropInterval * cropInterval;
                // Rounds to the nearest multiple of cropInterval, halves up: width 1280, ratio
                // 0.57, interval 16 gives 729, cut to 720, remainder 9 >= 8, so 736.
                if ((int) (width * aspectRatio) % cropInterval >= cropInterval / 2) {
                    videoWidth = videoWidth + cropInterval;
                }
                adjustSizeToMinSide(Math.min(width,height));
            } else {
                videoWidth = height;
            }
        } else {
            videoWidth = width;
            if(aspectRatio>0){
                videoHeight = (int) (width / aspectRatio);
                videoHeight = videoHeight / cropInterval * cropInterval;
                // Same rounding on the height: width 720, ratio 0.57 gives 1263, cut to 1248,
                // remainder 15 >= 8, so 1264.
                if ((int) (width / aspectRatio) % cropInterval >= cropInterval / 2) {
                    videoHeight = videoHeight + cropInterval;
                }
                adjustSizeToMinSide(Math.min(width,height));
            } else {
                videoHeight = height;
            }
        }
        LOG.d("setVideoEncoderWidthHeight width=" + width + ";height=" + height + ";aspectRatio=" + aspectRatio +
                ";mHeight=" + videoHeight + ";mWith=" + videoWidth + "; isLandscape=" + landscape);
    }

    /**
     * Scales the longer side by minSide over the shorter and rounds it to cropInterval, then sets
     * the shorter side to minSide unrounded; does nothing while the videoRecordMinSide option is
     * off.
     */
    public final void adjustSizeToMinSide(int minSide) {
        //根据最小边计算，将最小边设置为minSide
        if(!ConfigManager.getInstance().getOptConfigItem().videoRecordMinSide()){
            return;
        }
        if (videoWidth < videoHeight) {
            // Example: 720 x 1264 with minSide 540 gives 1264 * 540 / 720 = 948, rounded down to
            // 944 since 948 % 16 = 4 < 8, then width 540.
            videoHeight = videoHeight * minSide / videoWidth;
            videoHeight = videoHeight / cropInterval * cropInterval + (videoHeight % cropInterval >= cropInterval / 2 ? cropInterval : 0);
            videoWidth = minSide;
        } else {
            videoWidth = videoWidth * minSide / videoHeight;
            videoWidth = videoWidth / cropInterval * cropInterval + (videoWidth % cropInterval >= cropInterval / 2 ? cropInterval : 0);
            videoHeight = minSide;
        }
        LOG.d("calcMinSide mWidth=" + videoWidth + " ;mHeight=" + videoHeight + " ;minSide=" + minSide);
    }

    public int getAudioSampleRate(){
        LOG.d("getAudioSamplerate audioSamplerate=" + audioSampleRate);
        return audioSampleRate;
    }

    /**
     * Session type 1 marks hardware encoding; every other value is software.
     */
    public boolean isHardwareEncode(){
        return sessionType == 1;
    }
}
