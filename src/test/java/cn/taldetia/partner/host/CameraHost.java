/*
 * Stands in for a camera's preview stream under Robolectric: deliver walks the callback buffers
 * the app has queued on the shadow camera, fills each with a synthetic NV21 frame at the current
 * preview size and passes it to the preview callback. used and frames persist between calls, so
 * each call picks up at the first buffer not yet filled and the ramp keeps moving. The static
 * microphone installs an AudioRecord source that reads a sine tone paced to real time.
 */
package cn.taldetia.partner.host;

import android.hardware.Camera;

import java.util.List;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;

import static org.robolectric.Shadows.shadowOf;

/**
 * The camera device behind Robolectric's shadow camera: like a real one it fills only the buffers
 * the app has queued (addCallbackBuffer), one a frame, and hands each to the preview callback. A
 * frame is NV21 at the preview size: a luma ramp that moves by frame, or one value when uniform;
 * frameMs paces them. The microphone beside it sounds a tone in real time.
 */
public class CameraHost
{
    public final Camera camera;
    public final ShadowCamera shadow;
    /**
     * Index into the shadow's list of added buffers of the next one to fill; a buffer is never
     * filled twice.
     */
    public int used;
    /**
     * Frames delivered so far; each one shifts the luma ramp by 4.
     */
    public int frames;
    public boolean uniform;
    public long frameMs;

    public CameraHost(Camera camera)
    {
        this.camera = camera;
        this.shadow = shadowOf(camera);
    }

    /** Delivers up to n frames while queued buffers last; returns how many went out. */
    public int deliver(int n)
    {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int sent = 0;
        List<byte[]> queued = shadow.getAddedCallbackBuffers();
        while (sent < n && used < queued.size())
        {
            byte[] buffer = queued.get(used++);
            int luma = size.width * size.height;
            for (int i = 0; i < buffer.length; i++)
            {
                // The first width*height bytes are luma and the rest chroma at 128; at width 640,
                // column 10 of frame 3 gets 10 + 12 = 22, and values past 127 wrap when cast to
                // byte.
                buffer[i] = uniform ? 16 : (byte) (i < luma ? (i % size.width + frames * 4) : 128);
            }
            frames++;
            sent++;
            if (frameMs > 0)
            {
                try
                {
                    Thread.sleep(frameMs);
                }
                catch (InterruptedException e)
                {
                    break;
                }
            }
            shadow.invokePreviewCallback(buffer);
            // The callback may queue more buffers, so the list is fetched again before the loop
            // tests it.
            queued = shadow.getAddedCallbackBuffers();
        }
        return sent;
    }

    /** Every AudioRecord from now on reads a tone of hz, 16-bit PCM, as fast as it would sound. */
    public static void microphone(double hz)
    {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource()
        {
            long samples;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking)
            {
                int rate = record.getSampleRate();
                int channels = record.getChannelCount();
                // count is sample frames: 1024 bytes with 2 channels gives 256, and i / channels
                // gives both channels of a frame the same value.
                int count = size / 2 / channels;
                for (int i = 0; i < count * channels; i++)
                {
                    short v = (short) (8000 * Math.sin(2 * Math.PI * hz * (samples + i / channels) / rate));
                    // Low byte first, as little-endian 16-bit PCM.
                    data[offset + 2 * i] = (byte) v;
                    data[offset + 2 * i + 1] = (byte) (v >> 8);
                }
                samples += count;
                try
                {
                    // Sleeping for the frames' duration, 256 frames at 44100 Hz giving 5 ms, keeps
                    // reads in real time; an interrupt is put back on the thread.
                    Thread.sleep(count * 1000L / rate);
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                }
                // Only whole frames count, so a size that is not a multiple of 2 × channels
                // returns fewer bytes than asked.
                return count * channels * 2;
            }
        });
    }
}
