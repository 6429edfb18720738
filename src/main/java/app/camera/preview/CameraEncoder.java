/*
 * Runs the video half of a recording on a dedicated HandlerThread. onEvent runs on whichever
 * thread posts to the bus, copies each frame and queues it as MSG_FRAME. The handler thread
 * converts the frames with toPicture and writes them in arrival order. stop() queues MSG_STOP
 * behind the pending frames, so the muxer finishes only after them. The caller's report then runs
 * and the thread quits, which ends stop's wait.
 */
package app.camera.preview;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Surface;

import com.alipay.android.phone.mobilecommon.multimediabiz.biz.utils.VideoUtils;
import com.alipay.multimedia.gles.WindowSurface;
import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.common.biz.utils.AppUtils;
import com.alipay.xmedia.serviceapi.bus.APMEventBus;

import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import tv.danmaku.ijk.media.widget.CameraView;

/**
 * The session's video encoder. It takes the camera's preview frames from the media event bus
 * ("xmedia_yuvframe", posted by a BufferedPreviewCallback) while started, turns them by their
 * rotation, scales them to the session's video size and writes them through the session's muxer on
 * its own thread.
 */
public class CameraEncoder implements Handler.Callback, APMEventBus.Subscriber {
    /**
     * Message codes for handleMessage; msg.obj carries a SurfaceTexture, a {width, height, bytes,
     * rotation} array, or the stop report.
     */
    static final int MSG_SET_SURFACE_TEXTURE = 2;
    static final int MSG_FRAME = 3;
    static final int MSG_STOP = 4;

    public final VideoSessionConfig config;
    public Logger log = VideoUtils.getVideoLog("CameraEncoder");
    public Camera camera;
    public Camera.Size previewSize;
    public CameraView cameraView;
    public final Object surfaceLock = new Object();
    public WindowSurface windowSurface;
    public Thread thread;
    public Handler handler;

    public boolean hasAspect;
    /**
     * Volatile because onEvent reads it on the bus's thread while stop() clears it on the
     * caller's.
     */
    public volatile boolean started;
    public boolean pendingStart;
    public long lastFrameTime;
    public int frameCount;
    public int encodedFrameCount;
    public long totalEncodeTime;

    private final Muxer muxer;

    public CameraEncoder(VideoSessionConfig config) {
        this.config = config;
        hasAspect = config.aspectRatio > 0;
        // The config's own muxer wins and the encoder's muxer is the fallback; an output path
        // already set on it is kept.
        muxer = config.muxer != null ? config.muxer : config.encoder.muxer;
        if (muxer.outputPath == null) {
            muxer.outputPath = config.outputPath;
        }
        HandlerThread handlerThread = new HandlerThread("CameraEncoder");
        handlerThread.start();
        thread = handlerThread;
        handler = new Handler(handlerThread.getLooper(), this);
        AppUtils.getMediaService(APMEventBus.class, null).subscribe("xmedia_yuvframe", this);
    }

    /** A preview frame {width, height, NV21 bytes, ...}: copied, as the camera reuses its buffer. */
    @Override
    public void onEvent(Object event, String eventName) {
        if (!started) {
            return;
        }
        Object[] frame = (Object[]) event;
        byte[] data = (byte[]) frame[2];
        frameCount++;
        lastFrameTime = System.currentTimeMillis();
        handler.obtainMessage(MSG_FRAME, new Object[]{frame[0], frame[1], data.clone(), frame[3]}).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SET_SURFACE_TEXTURE:
                windowSurface = new WindowSurface(new Surface((SurfaceTexture) msg.obj));
                synchronized (surfaceLock) {
                    surfaceLock.notifyAll();
                }
                return true;
            case MSG_FRAME:
                Object[] frame = (Object[]) msg.obj;
                encode((byte[]) frame[2], (Integer) frame[0], (Integer) frame[1], (Integer) frame[3]);
                return true;
            case MSG_STOP:
                try {
                    muxer.finish();
                } catch (Exception e) {
                    log.e(e, "finish muxer");
                }
                ((Runnable) msg.obj).run();
                if (windowSurface != null) {
                    windowSurface.release();
                }
                ((HandlerThread) thread).quitSafely();
                return true;
            default:
                return false;
        }
    }

    private void encode(byte[] nv21, int width, int height, int rotation) {
        if (pendingStart) {
            pendingStart = false;
            // Runs once per set pendingStart; open returns 0 at once if the muxer is already open,
            // and a -1 is only logged.
            int ret = muxer.open(config.frameRate);
            log.d("open muxer " + muxer.outputPath + " ret=" + ret);
        }
        long start = System.nanoTime();
        try {
            muxer.writeFrame(toPicture(nv21, width, height, rotation, config.videoWidth, config.videoHeight));
        } catch (Exception e) {
            log.e(e, "encode frame");
            return;
        }
        encodedFrameCount++;
        // Each frame's duration is cut to whole milliseconds before adding, so 0.9 ms adds 0.
        totalEncodeTime += (System.nanoTime() - start) / 1000000;
    }

    /**
     * Turns an NV21 frame by rotation (0, 90, 180 or 270 degrees clockwise) and scales it (nearest
     * pixel) into a w x h YUV 4:2:0 picture.
     */
    static Picture toPicture(byte[] nv21, int srcW, int srcH, int rotation, int w, int h) {
        Picture picture = Picture.create(w, h, ColorSpace.YUV420J);
        byte[] y = picture.getPlaneData(0);
        byte[] u = picture.getPlaneData(1);
        byte[] v = picture.getPlaneData(2);
        int yStride = picture.getPlaneWidth(0);
        int cStride = picture.getPlaneWidth(1);
        // For 90 or 270 the rotated image swaps sides: a 640x480 source is sampled as 480 wide and
        // 640 high.
        boolean turned = rotation % 180 != 0;
        int rw = turned ? srcH : srcW;
        int rh = turned ? srcW : srcH;
        for (int row = 0; row < h; row++) {
            // Nearest source row in the rotated image, e.g. rh 640 and h 320 take every second
            // row.
            int ry = row * rh / h;
            for (int col = 0; col < w; col++) {
                int rx = col * rw / w;
                // Maps rotated coordinates back to the source: at 90, output (0,0) reads source
                // (0, srcH-1), the bottom-left pixel.
                int sx = rotation == 90 ? ry : rotation == 180 ? srcW - 1 - rx : rotation == 270 ? srcW - 1 - ry : rx;
                int sy = rotation == 90 ? srcH - 1 - rx : rotation == 180 ? srcH - 1 - ry : rotation == 270 ? rx : ry;
                // Bytes are read unsigned and shifted by 128 into the signed range the picture's
                // planes hold.
                y[row * yStride + col] = (byte) ((nv21[sy * srcW + sx] & 0xff) - 128);
                // One chroma sample per 2x2 output block, taken at its even row and column.
                if ((row & 1) == 0 && (col & 1) == 0) {
                    // NV21 keeps V,U pairs after the Y plane, srcW bytes per two lines: srcW 640,
                    // srcH 480, sx 100, sy 50 give 307200+16000+100 = 323300.
                    int vu = srcW * srcH + (sy / 2) * srcW + (sx / 2) * 2;
                    int c = (row / 2) * cStride + col / 2;
                    v[c] = (byte) ((nv21[vu] & 0xff) - 128);
                    u[c] = (byte) ((nv21[vu + 1] & 0xff) - 128);
                }
            }
        }
        return picture;
    }

    /** Ends the recording: the frames queued so far are written, then report runs on this thread. */
    public void stop(Runnable report) {
        // Cleared and unsubscribed before MSG_STOP is queued, so no frame can be queued after the
        // stop message.
        started = false;
        AppUtils.getMediaService(APMEventBus.class, null).unsubscribe("xmedia_yuvframe", this);
        handler.obtainMessage(MSG_STOP, report).sendToTarget();
        try {
            thread.join(10000);
        } catch (InterruptedException e) {
            log.e("stop interrupted");
        }
    }
}
