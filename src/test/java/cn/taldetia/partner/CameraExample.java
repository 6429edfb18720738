/*
 * Drives the camera preview tap and a short recording from start to end under Robolectric,
 * printing what each stage produced instead of asserting it. One shadow Camera is shared by
 * everything: CameraHost pushes frames into it, the BufferedPreviewCallback configured on it hands
 * them to Listener, and later the CameraRecorder attached to the same camera takes frames from the
 * same host. The run keeps a fixed order: framework setup first, the callback configured before
 * any frame is delivered, and the recorder started before the timed frames and stopped before its
 * file is measured and demuxed.
 */
package cn.taldetia.partner;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;

import app.camera.callback.CameraFrameListener;
import app.camera.callback.FrameData;
import app.camera.preview.BufferedPreviewCallback;
import app.camera.preview.CameraRecorder;
import app.camera.preview.VideoSessionConfig;

import cn.taldetia.partner.host.CameraHost;

import com.alipay.android.phone.mobilecommon.multimediabiz.biz.video.VideoBenchmark;
import com.alipay.mobile.framework.quinoxless.QuinoxlessFramework;

import java.lang.ref.WeakReference;

import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import tv.danmaku.ijk.media.widget.CameraView;

/**
 * The caller's part of the bundled camera preview and recording (README, "Camera preview frames and
 * recording"): opens the (shadow) camera, taps its preview frames with a BufferedPreviewCallback,
 * pauses and resumes the tap, takes a snapshot, then records a short software session (camera at 25
 * frames a second, microphone sounding a 440 Hz tone) to a file,
 * ends it and prints the frame counts, the file's size and the stats report. Options, as system
 * properties: frames = frames recorded (default 50), landscape = true for a landscape session (else
 * the frames are turned upright, rotation 90).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraExample
{
    /**
     * Receives what the preview callback passes on; it keeps no frame content, only a count, so
     * the printed counts show how many frames got through the callback.
     */
    public static class Listener implements CameraFrameListener
    {
        public int frames;
        /**
         * Stays null until a snapshot arrives, which the printout then reports as none.
         */
        public byte[] snapshot;

        @Override
        public void onFrameData(Object[] frame, int type, Bundle extra)
        {
            frames++;
        }

        @Override
        public void onSnapshot(FrameData frameData)
        {
            // Cloned so the bytes kept here no longer depend on the array held by frameData after
            // the callback returns.
            snapshot = frameData.data.clone();
        }
    }

    @Test
    public void run() throws Exception
    {
        // Done before the camera or any app class is touched, so the framework is in place for
        // everything below.
        QuinoxlessFramework.setup((Application) RuntimeEnvironment.getApplication(), null);
        Camera camera = Camera.open();
        // The shadow camera's preview size sets the callback's buffers and, swapped, the encode
        // size further down.
        Camera.Size size = camera.getParameters().getPreviewSize();
        camera.startPreview();
        CameraHost host = new CameraHost(camera);

        Listener listener = new Listener();
        BufferedPreviewCallback preview = new BufferedPreviewCallback();
        // The callback holds the listener only weakly; the local variable listener is what keeps
        // it reachable for the whole run.
        preview.listener = new WeakReference<>(listener);
        preview.listenerEnabled = true;
        preview.busEnabled = true;
        preview.configure(camera, size.width, size.height);
        System.out.println("camera: preview " + size.width + "x" + size.height + ", buffers of " + preview.bufferSize + " bytes");

        // deliver returns how many frames the camera sent; set beside listener.frames it shows how
        // many the callback passed on.
        int sent = host.deliver(10);
        System.out.println("preview: camera sent " + sent + ", listener got " + listener.frames);
        // The print after this round shows whether the count moved while paused was set; clearing
        // it again lets the next round reach the listener.
        preview.paused = true;
        sent = host.deliver(5);
        System.out.println("paused: camera sent " + sent + ", listener got " + listener.frames);
        preview.paused = false;
        sent = host.deliver(10);
        System.out.println("resumed: camera sent " + sent + ", listener got " + listener.frames);
        // Both the pending field and the atomic flag are set before frames flow, and two frames
        // give the callback its chance to take the snapshot; nothing waits beyond that.
        preview.snapshotPending = true;
        preview.snapshotFlag.set(true);
        host.deliver(2);
        System.out.println("snapshot: " + (listener.snapshot == null ? "none" : listener.snapshot.length + " bytes"));

        CameraHost.microphone(440);
        // 1000 / 25 is 40 ms between frames, so the recording gets 25 frames a second.
        host.frameMs = 1000 / 25;
        // Boolean.getBoolean reads the system property landscape and gives false when it is unset.
        boolean landscape = Boolean.getBoolean("landscape");
        preview.rotation = landscape ? 0 : 90;
        VideoSessionConfig config = new VideoSessionConfig(0, landscape);
        // Height is passed first: a 640x480 preview asks for an encode size of 480 by 640, in
        // landscape too.
        config.setEncodeSize(size.height, size.width);
        CameraRecorder recorder = new CameraRecorder(config);
        recorder.setCamera(camera);
        recorder.setSurfaceTexture(new CameraView(), new SurfaceTexture(0));
        // The return code and the resulting video size and output path are only printed, not
        // checked.
        int ret = recorder.start();
        System.out.println("record: start -> " + ret + ", " + config.videoWidth + "x" + config.videoHeight + " to " + config.outputPath);
        // Integer.getInteger falls back to 50 when the property is unset or not a number; at 40 ms
        // a frame, 50 frames span two seconds of camera time.
        sent = host.deliver(Integer.getInteger("frames", 50));
        // Stopped before the file is looked at below, so its length and tracks are read after
        // recording has ended.
        recorder.stop();
        // frameCount is what reached the encoder, encodedFrameCount what it encoded; the two can
        // differ.
        System.out.println("record: camera sent " + sent + ", encoder got " + recorder.encoder.frameCount
                + ", encoded " + recorder.encoder.encodedFrameCount);
        System.out.println("file: " + config.outputFile + " (" + config.outputFile.length() + " bytes)");
        // try-with-resources closes the channel once the demuxer has listed each track's type,
        // codec and duration in seconds.
        try (SeekableByteChannel ch = NIOUtils.readableChannel(config.outputFile))
        {
            for (DemuxerTrack track : MP4Demuxer.createMP4Demuxer(ch).getTracks())
            {
                DemuxerTrackMeta meta = track.getMeta();
                System.out.println("track: " + meta.getType() + " " + meta.getCodec() + ", " + meta.getTotalDuration() + " s");
            }
        }
        // Prints the stats bundle kept under the video_rec_ prefix.
        System.out.println("stats: " + VideoBenchmark.getBundle("video_rec_"));
        camera.release();
        // Removes the audio source from the shadow recorder so a later test in the same JVM starts
        // without the tone.
        ShadowAudioRecord.clearSource();
    }
}
