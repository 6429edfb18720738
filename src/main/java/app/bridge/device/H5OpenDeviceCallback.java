/*
 * Answers the page's open request with one success flag when the MIDI open completes: true if a
 * device arrived, false if the open produced null. Nothing is sent without a bridge context.
 */
package app.bridge.device;

import android.bluetooth.BluetoothDevice;
import android.media.midi.MidiDevice;
import android.media.midi.MidiManager;

import com.alipay.mobile.h5container.api.H5BridgeContext;

public final class H5OpenDeviceCallback implements MidiManager.OnDeviceOpenedListener {
    public final BluetoothDevice device;
    public final H5BridgeContext bridgeContext;

    public H5OpenDeviceCallback(BluetoothDevice device, H5BridgeContext bridgeContext) {
        this.device = device;
        this.bridgeContext = bridgeContext;
    }

    @Override
    public final void onDeviceOpened(MidiDevice dev) {
        if (bridgeContext != null) {
            bridgeContext.sendBridgeResult("success", Boolean.valueOf(dev != null));
        }
    }

}
