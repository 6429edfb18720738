/*
 * Runs one camera recording session. The constructor picks a hardware or software camera encoder
 * and an optional frame encoder. setCamera and setSurfaceTexture hand the camera and its texture
 * to the encoder. start prepares the frame encoder and, for hardware rtmp outputs, initializes the
 * muxer before marking the encoder started. stop shuts both encoders down. start returns 3 or 4
 * while the encoder's window surface is still null.
 */
package app.camera.preview;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.android.phone.mobilecommon.multimediabiz.biz.falcon.impl.FalconFactory;
import com.alipay.android.phone.mobilecommon.multimediabiz.biz.utils.VideoUtils;
import com.alipay.android.phone.mobilecommon.multimediabiz.biz.video.VideoBenchmark;
import com.alipay.multimedia.gles.WindowSurface;
import com.alipay.xmedia.common.biz.log.Logger;

import tv.danmaku.ijk.media.widget.CameraView;

public class CameraRecorder {
    public Logger log = VideoUtils.getVideoLog(CameraRecorder.class.getSimpleName());

    public CameraEncoder encoder;
    public FrameEncoder frameEncoder;

    public VideoSessionConfig params;

    /**
     * Set only once start has passed the surface check and muxer init; stop clears it. Both flags
     * are volatile, so writes are visible to other threads.
     */
    public volatile boolean ready;
    public volatile boolean released = false;

    public CameraRecorder(VideoSessionConfig params) {
        this.params = params;
        released = false;
        // Software encoding creates a frame encoder only when audio is enabled, so frameEncoder
        // can be null and every later use checks for that.
        if (params.isHardwareEncode()) {
            encoder = FalconFactory.INS.createBeautyCameraEncoder(params);
            frameEncoder = new MuxerEncoder(params.encoder);
        } else {
            encoder = new CameraEncoder(params);
            frameEncoder = params.audioEnabled ? new SoftwareEncoder(params) : null;
        }
        ready = false;
    }

    /**
     * 外部设置相机
     *
     * @param camera
     */
    public void setCamera(Camera camera) {
        CameraEncoder encoder = this.encoder;
        encoder.camera = camera;
        if (camera != null) {
            try {
                // getParameters can throw RuntimeException; the error is logged and previewSize
                // keeps its earlier value.
                encoder.previewSize = camera.getParameters().getPreviewSize();
            } catch (RuntimeException e) {
                encoder.log.e(e, "getParameters excepiton:");
            }
        }
    }

    /**
     * 外部设置SufaceTexture
     *
     * @param cameraView
     * @param surfaceTexture
     */
    public void setSurfaceTexture(CameraView cameraView, SurfaceTexture surfaceTexture) {
        CameraEncoder encoder = this.encoder;
        encoder.cameraView = cameraView;
        Message message = Message.obtain();
        message.what = CameraEncoder.MSG_SET_SURFACE_TEXTURE;
        message.obj = surfaceTexture;
        boolean sent;
        try {
            // The message is sent only when the encoder thread is alive and has a handler with a
            // looper; otherwise nothing waits below.
            if (encoder.handler != null && encoder.handler.getLooper() != null
                    && encoder.thread != null && encoder.thread.isAlive()) {
                sent = encoder.handler.sendMessage(message);
            } else {
                sent = false;
            }
        } catch (Exception e) {
            encoder.log.d("sendMsg exp :" + e.getMessage());
            sent = false;
        }
        if (sent) {
            // wait until the encoder thread has taken over the texture
            synchronized (encoder.surfaceLock) {
                try {
                    // The wait is bounded: if surfaceLock is never notified, the caller goes on
                    // after two seconds.
                    encoder.surfaceLock.wait(2000L);
                } catch (InterruptedException e) {
                    encoder.log.e("InterruptedException:" + e.getMessage());
                }
            }
        }
        encoder.log.d("MSG_SET_SURFACE_TEXTURE process done");
    }

    public int start() {
        if (frameEncoder != null) {
            frameEncoder.prepare();
        }
        WindowSurface windowSurface = encoder.windowSurface;
        if (windowSurface == null) {
            log.d("check camera encoder surface fail, skip...");
            // Returns 4 when the encoder has an aspect and aspectRatio is positive, otherwise 3;
            // for example, hasAspect false gives 3.
            return !encoder.hasAspect || !(params.aspectRatio > 0.0F) ? 3 : 4;
        }
        int ret = 0;
        if (params.isHardwareEncode()) {
            String path = params.outputPath;
            // Only rtmp outputs set up the muxer here; any other path leaves ret at 0. A missing
            // MuxerParams is built from mediaConfig.
            if (!TextUtils.isEmpty(path) && path.startsWith("rtmp")) {
                if (params.encoder == null) {
                    params.encoder = MuxerParams.from(params.mediaConfig);
                }
                MuxerParams muxerParams = params.encoder;
                muxerParams.cpu_level = 4;
                muxerParams.vPublishUrl = params.outputPath;
                muxerParams.vPreviewWidth = params.previewWidth;
                muxerParams.vPreviewHeight = params.previewHeight;
                muxerParams.vEncode = 0;
                // A nonzero converted result makes start return before ready is set.
                ret = VideoUtils.convertMuxInitToRspCode(muxerParams.muxer.initMuxer(muxerParams));
                VideoSessionConfig.LOG.d("initFFmpegMuxer ret=" + ret);
            }
        }
        if (ret != 0){
            return ret;
        }
        ready = true;
        if (params.isHardwareEncode()) {
            // Copies the session's lastPtsUs and baseTimeMs into both the muxer params and the
            // encoder info.
            if (params.getEncoderInfo() != null) {
                if (params.encoder != null) {
                    params.encoder.lastPtsUs = params.lastPtsUs;
                    params.encoder.baseTimeMs = params.baseTimeMs;
                }
                params.getEncoderInfo().lastPtsUs = params.lastPtsUs;
                params.getEncoderInfo().baseTimeMs = params.baseTimeMs;
            }
        }
        // Starts only if prepare left the frame encoder ready.
        if (frameEncoder != null && frameEncoder.isReady()) {
            frameEncoder.start();
        }
        CameraEncoder encoder = this.encoder;
        // A repeated start leaves the counters alone. The first start resets the frame counters
        // and sets pendingStart.
        if (encoder.started) {
            encoder.log.d("already started, skip...");
        } else {
            VideoBenchmark.getBundle("video_rec_").putLong("record_start", System.nanoTime());
            encoder.pendingStart = true;
            encoder.lastFrameTime = 0L;
            encoder.frameCount = 0;
            encoder.started = true;
        }
        return ret;
    }

    /**
     * Ends the recording: the encoders stop, the file is closed and the stats are reported on the
     * encoder thread.
     */
    public void stop() {
        // The flags are cleared before the encoders stop, so isUnavailable already reports true
        // during shutdown.
        released = true;
        ready = false;
        if (frameEncoder != null) {
            frameEncoder.stop();
        }
        encoder.stop(new RecordingStatsReporter(encoder));
    }

    public boolean isUnavailable() {
        // A software session without audio has no frame encoder, so it always counts as
        // unavailable.
        return encoder == null || frameEncoder == null || released;
    }

}
