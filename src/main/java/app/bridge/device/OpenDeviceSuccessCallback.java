package app.bridge.device;

import android.media.midi.MidiDevice;
import android.media.midi.MidiManager;

import com.alipay.mobile.h5container.api.H5BridgeContext;

public final class OpenDeviceSuccessCallback implements MidiManager.OnDeviceOpenedListener {
    public final H5BridgeContext context;

    public OpenDeviceSuccessCallback(int index, H5BridgeContext context) {
        this.context = context;
    }

    /**
     * A failed open arrives as a null device and is reported as success=false.
     */
    @Override
    public final void onDeviceOpened(MidiDevice dev) {
        if (context != null) {
            context.sendBridgeResult("success", Boolean.valueOf(dev != null));
        }
    }

}
