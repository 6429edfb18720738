package app.midi2;

import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiDeviceStatus;
import android.media.midi.MidiManager;

import app.midi.DeviceStatus;
import app.midi.MidiPlaceholder;
import app.midi.MidiStub;

public final class DeviceEventCallback extends MidiManager.DeviceCallback {

    /**
     * Only posts an event; the added device's info is not passed along.
     */
    @Override
    public void onDeviceAdded(MidiDeviceInfo deviceInfo) {
        m.a.a.c.b().f(new MidiStub());
    }

    @Override
    public void onDeviceRemoved(MidiDeviceInfo deviceInfo) {
        // Runs for any removal, whatever deviceInfo says, and always before the event is posted.
        MidiDeviceManager.INSTANCE.close2();
        m.a.a.c.b().f(new MidiPlaceholder());
    }

    @Override
    public void onDeviceStatusChanged(MidiDeviceStatus status) {
        m.a.a.c.b().f(new DeviceStatus(status));
    }

}
