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
     * Replies with a bare success whenever the open completes, whatever device is passed.
     */
    @Override
    public final void onDeviceOpened(MidiDevice dev) {
        if (context != null) {
            context.sendSuccess();
        }
    }

}
