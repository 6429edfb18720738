/*
 * Drives a Robolectric camera through CameraHost, which feeds preview frames into a
 * BufferedPreviewCallback. The tests check where those frames end up: the CameraFrameListener, the
 * xmedia_yuvframe bus, snapshots, and a CameraRecorder that writes a file. setUp opens and starts
 * the camera, wraps it in the host, weakly attaches the Listener and calls configure(camera, 640,
 * 480) last. Each test then only toggles preview or host fields and counts what host.deliver
 * produced. tearDown clears the ShadowAudioRecord source after every test.
 */
package app.camera;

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
import com.alipay.xmedia.common.biz.utils.AppUtils;
import com.alipay.xmedia.serviceapi.bus.APMEventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.common.model.Picture;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import tv.danmaku.ijk.media.widget.CameraView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraTest
{
    /**
     * Clones each frame array and each snapshot, so the stored copies keep the values they had at
     * delivery whatever later happens to the originals.
     */
    static class Listener implements CameraFrameListener
    {
        final List<Object[]> frames = new ArrayList<>();
        final List<byte[]> snapshots = new ArrayList<>();

        @Override
        public void onFrameData(Object[] frame, int type, Bundle extra)
        {
            // Every frame must come with an extra whose EventName is xmedia_yuvframe, the same
            // name the bus test subscribes to.
            assertEquals("xmedia_yuvframe", extra.getString("EventName"));
            frames.add(frame.clone());
        }

        @Override
        public void onSnapshot(FrameData frameData)
        {
            snapshots.add(frameData.data.clone());
        }
    }

    Camera camera;
    CameraHost host;
    Listener listener = new Listener();
    BufferedPreviewCallback preview = new BufferedPreviewCallback();

    @Before
    public void setUp()
    {
        QuinoxlessFramework.setup((Application) RuntimeEnvironment.getApplication(), null);
        camera = Camera.open();
        camera.startPreview();
        host = new CameraHost(camera);
        CameraHost.microphone(440);
        // Only a WeakReference is handed over, so the test's listener field is what keeps the
        // Listener reachable.
        preview.listener = new WeakReference<>(listener);
        preview.listenerEnabled = true;
        // configure comes after the listener is wired; the 640x480 here fixes the frame sizes
        // asserted below.
        preview.configure(camera, 640, 480);
    }

    @After
    public void tearDown()
    {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void previewFramesReachListenerAndBus()
    {
        List<Object> posted = new ArrayList<>();
        // The subscription exists before busEnabled is switched on, so every frame posted to the
        // bus is counted.
        AppUtils.getMediaService(APMEventBus.class, null).subscribe("xmedia_yuvframe", (e, name) -> posted.add(e));
        preview.busEnabled = true;
        preview.rotation = 90;

        // deliver returns how many frames it pushed, and all ten of them reach both the listener
        // and the bus.
        assertEquals(10, host.deliver(10));
        assertEquals(10, listener.frames.size());
        assertEquals(10, posted.size());
        // Checked on the last frame: width, height, YUV buffer, rotation and a true flag. The
        // buffer is 640*480*3/2 = 460800 bytes, which is a full luma plane plus two quarter-size
        // chroma planes.
        Object[] frame = listener.frames.get(9);
        assertEquals(640, frame[0]);
        assertEquals(480, frame[1]);
        assertEquals(640 * 480 * 3 / 2, ((byte[]) frame[2]).length);
        assertEquals(90, frame[3]);
        assertEquals(true, frame[4]);
    }

    @Test
    public void buffersGoBackWhenPausedOrDropped() throws Exception
    {
        // While paused, deliver still counts its five frames, but none of them reach the listener.
        preview.paused = true;
        assertEquals(5, host.deliver(5));
        assertTrue(listener.frames.isEmpty());
        preview.paused = false;
        assertEquals(5, host.deliver(5));
        assertEquals(5, listener.frames.size());

        // the one-time check after 100 ms drops a uniform frame, and the camera goes on
        Thread.sleep(150);
        // uniform is set only after the sleep, so the one-time check is already due when this
        // frame arrives, and it is switched back off at once so that the next five are ordinary
        // frames.
        host.uniform = true;
        assertEquals(1, host.deliver(1));
        assertEquals(5, listener.frames.size());
        host.uniform = false;
        assertEquals(5, host.deliver(5));
        assertEquals(10, listener.frames.size());
    }

    @Test
    public void oneSnapshotPerRequest()
    {
        // Both the pending field and the flag are set. Three frames then give a single snapshot,
        // and that snapshot equals the first frame byte for byte.
        preview.snapshotPending = true;
        preview.snapshotFlag.set(true);
        host.deliver(3);
        assertEquals(1, listener.snapshots.size());
        assertArrayEquals((byte[]) listener.frames.get(0)[2], listener.snapshots.get(0));
        // Setting only the flag again is enough for a second snapshot from a single frame.
        preview.snapshotFlag.set(true);
        host.deliver(1);
        assertEquals(2, listener.snapshots.size());
    }

    /**
     * Shared recording steps: turn on the bus, bind the camera and a fresh SurfaceTexture, require
     * start() to return 0, deliver the given number of frames, then stop.
     */
    CameraRecorder record(VideoSessionConfig config, int frames)
    {
        preview.busEnabled = true;
        CameraRecorder recorder = new CameraRecorder(config);
        recorder.setCamera(camera);
        recorder.setSurfaceTexture(new CameraView(), new SurfaceTexture(0));
        assertEquals(0, recorder.start());
        assertEquals(frames, host.deliver(frames));
        recorder.stop();
        return recorder;
    }

    @Test
    public void recordsFramesToFileAndReportsStats() throws Exception
    {
        // At 40 ms a frame, the 25 recorded frames span 25 * 40 = 1000 ms, which are the
        // video_duration and video_fps values asserted below.
        host.frameMs = 40;
        preview.rotation = 90;
        VideoSessionConfig config = new VideoSessionConfig(0, false);
        // Three frames are delivered before recording starts, so the first recorded frame is not
        // the host's first; host.frames is read after them to offset the expected ramp.
        host.deliver(3);
        int first = host.frames;
        CameraRecorder recorder = record(config, 25);

        assertEquals(25, recorder.encoder.encodedFrameCount);
        assertTrue(recorder.isUnavailable());
        File file = config.outputFile;
        try (SeekableByteChannel ch = NIOUtils.readableChannel(file))
        {
            // Besides the video, the file must hold exactly one audio track longer than 0.5 s.
            List<DemuxerTrack> audio = MP4Demuxer.createMP4Demuxer(ch).getAudioTracks();
            assertEquals(1, audio.size());
            assertTrue(audio.get(0).getMeta().getTotalDuration() > 0.5);
        }
        // The stats are read back from VideoBenchmark under the video_rec_ prefix, and file_size
        // must equal the number of bytes actually on disk.
        Bundle stats = VideoBenchmark.getBundle("video_rec_");
        assertEquals(file.length(), stats.getLong("file_size"));
        assertEquals(1000, stats.getLong("video_duration"));
        assertEquals(25, stats.getInt("video_fps"));
        assertEquals("368x640", stats.getString("video_size"));

        // the first recorded frame decodes to the camera's luma ramp, turned by 90 degrees (the ramp
        // along the sensor's x runs down the video) and scaled from 480x640
        Picture picture = FrameGrab.getFrameFromFile(file, 0);
        byte[] luma = picture.getPlaneData(0);
        long error = 0;
        for (int row = 0; row < 640; row++)
        {
            // Expected luma for output row r is (r + first*4) & 0xff, rising by 4 per earlier
            // frame and wrapping at 256. For example, with first = 3, row 300 gives (300 + 12) &
            // 0xff = 56.
            int expected = (row + first * 4) & 0xff;
            // Adding 128 maps the signed plane bytes -128..127 onto 0..255 before comparing; only
            // column 100 of each row is sampled.
            error += Math.abs((luma[row * picture.getPlaneWidth(0) + 100] + 128) - expected);
        }
        // Averaged over the 640 rows, the absolute error must stay under 16 levels, which leaves
        // room for scaling and compression loss.
        assertTrue("mean error " + error / 640, error / 640 < 16);
    }

    @Test
    public void hardwareSessionRecordsThroughItsMuxer()
    {
        // Built with 1 as the first constructor value instead of 0; it must still write a
        // non-empty file whose length VideoBenchmark reports.
        VideoSessionConfig config = new VideoSessionConfig(1, false);
        CameraRecorder recorder = record(config, 10);

        assertEquals(10, recorder.encoder.encodedFrameCount);
        assertTrue(config.outputFile.length() > 0);
        assertEquals(config.outputFile.length(), VideoBenchmark.getBundle("video_rec_").getLong("file_size"));
    }

    @Test
    public void startFailsWithoutSurfaceOrPushServer()
    {
        VideoSessionConfig config = new VideoSessionConfig(0, false);
        CameraRecorder recorder = new CameraRecorder(config);
        recorder.setCamera(camera);
        // Without a surface texture, start returns 3; once an aspect ratio is set and hasAspect is
        // on, the same recorder returns 4 instead.
        assertEquals(3, recorder.start());
        config.aspectRatio = 0.75f;
        recorder.encoder.hasAspect = true;
        assertEquals(4, recorder.start());

        VideoSessionConfig push = new VideoSessionConfig(1, false);
        // An rtmp output on a recorder with a surface but no camera makes start return 5 and
        // leaves ready false.
        push.outputPath = "rtmp://localhost/live/test";
        CameraRecorder pusher = new CameraRecorder(push);
        pusher.setSurfaceTexture(new CameraView(), new SurfaceTexture(0));
        assertEquals(5, pusher.start());
        assertFalse(pusher.ready);
    }
}
