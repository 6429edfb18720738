/*
 * Wraps another open listener so that a successfully opened MIDI device has its ports opened in
 * MidiDeviceManager before the wrapped listener hears of it.
 */
package app.midi2;

import android.media.midi.MidiDevice;
import android.media.midi.MidiManager;

/**
 * 打开设备成功监听器，转发至listener
 */
public final class DeviceOpenedForwarder implements MidiManager.OnDeviceOpenedListener {
    public final MidiManager.OnDeviceOpenedListener listener;

    public DeviceOpenedForwarder(MidiManager.OnDeviceOpenedListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onDeviceOpened(MidiDevice device) {
        if (device != null) {
            MidiDeviceManager.INSTANCE.openPorts(device);
        }
        // A null device is forwarded too, so the wrapped listener can report the failed open.
        listener.onDeviceOpened(device);
    }

}
