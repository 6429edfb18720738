/*
 * Open-result callback for a USB MIDI device: a non-null device reports a connected state to
 * MainActivity, while null, meaning the open failed, shows a USB MIDI failure toast.
 */
package app.main;

import android.media.midi.MidiDevice;
import android.media.midi.MidiManager;

import cn.taldetia.partner.ui.MainActivity;

import java.util.List;

public final class MidiOpenCallback implements MidiManager.OnDeviceOpenedListener {
    public final MainActivity activity;

    public MidiOpenCallback(MainActivity activity, final List availablePorts) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onDeviceOpened(MidiDevice midiDevice) {
        if (midiDevice != null) {
            this.activity.notifyUsbMidiChanged(true);
        } else {
            this.activity.showToast("USB MIDI连接失败");
        }
    }
}
