/*
 * Turns MidiManager device notifications into EventBus events for added, removed and
 * status-changed devices, so subscribers need not register with MidiManager themselves.
 */
package app.midi2;

import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiDeviceStatus;
import android.media.midi.MidiManager;

import app.midi.DeviceStatus;
import app.midi.UsbMidiConnectEvent;
import app.midi.UsbMidiDisconnectEvent;

import org.greenrobot.eventbus.EventBus;

public final class DeviceEventCallback extends MidiManager.DeviceCallback {

    @Override
    public void onDeviceAdded(MidiDeviceInfo deviceInfo) {
        EventBus.getDefault().post(new UsbMidiConnectEvent());
    }

    @Override
    public void onDeviceRemoved(MidiDeviceInfo deviceInfo) {
        // Ports are closed before the disconnect event is posted, so subscribers reacting to it
        // find them already closed.
        MidiDeviceManager.INSTANCE.closePorts();
        EventBus.getDefault().post(new UsbMidiDisconnectEvent());
    }

    @Override
    public void onDeviceStatusChanged(MidiDeviceStatus status) {
        EventBus.getDefault().post(new DeviceStatus(status));
    }

}
