package cn.taldetia.partner.host;

import android.hardware.Camera;

import java.util.List;

import org.robolectric.shadows.ShadowCamera;

import static org.robolectric.Shadows.shadowOf;

/**
 * The camera device behind Robolectric's shadow camera: like a real one it fills only the buffers
 * the app has queued (addCallbackBuffer), one a frame, and hands each to the preview callback. A
 * frame is NV21 at the preview size: a luma ramp that moves by frame, or one value when uniform.
 */
public class CameraHost
{
    public final Camera camera;
    public final ShadowCamera shadow;
    public int used;
    public int frames;
    public boolean uniform;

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
                buffer[i] = uniform ? 16 : (byte) (i < luma ? (i % size.width + frames * 4) : 128);
            }
            frames++;
            sent++;
            shadow.invokePreviewCallback(buffer);
            queued = shadow.getAddedCallbackBuffers();
        }
        return sent;
    }
}
