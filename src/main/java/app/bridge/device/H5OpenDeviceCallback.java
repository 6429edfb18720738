package app.bridge.device;

import android.media.midi.MidiDevice;
import android.media.midi.MidiManager;

import com.alipay.mobile.h5container.api.H5BridgeContext;

import k.x.c.y;

public final class H5OpenDeviceCallback implements MidiManager.OnDeviceOpenedListener {
    public final y callback;
    public final H5BridgeContext bridgeContext;

    public H5OpenDeviceCallback(y callback, H5BridgeContext bridgeContext) {
        this.callback = callback;
        this.bridgeContext = bridgeContext;
    }

    /**
     * A failed open arrives as a null device and is reported as success=false. Nothing is sent
     * when there is no bridge context.
     */
    @Override
    public final void onDeviceOpened(MidiDevice dev) {
        if (bridgeContext != null) {
            bridgeContext.sendBridgeResult("success", Boolean.valueOf(dev != null));
        }
    }

}
