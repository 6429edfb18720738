/*
 * Dialog click handler that opens the MIDI device at the clicked list position through
 * MidiDeviceManager. A successful open tells MainActivity that USB MIDI is connected and dismisses
 * the chooser. A null device shows a connection-failed toast and leaves the dialog open.
 */
package app.main;

import android.content.DialogInterface;
import android.media.midi.MidiDevice;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiManager;

import app.midi2.MidiDeviceManager;

import cn.taldetia.partner.ui.MainActivity;

import java.util.List;

import timber.log.Timber;

public final class MidiDeviceChooser implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    /**
     * Raw list of MidiDeviceInfo entries whose order must match the dialog's items, since the
     * clicked index is used directly.
     */
    public final List devices;

    public MidiDeviceChooser(MainActivity activity, List devices) {
        super();
        this.activity = activity;
        this.devices = devices;
    }

    @Override
    public final void onClick(final DialogInterface dialog, int which) {
        try {
            MidiDeviceManager.INSTANCE.openDevice((MidiDeviceInfo) this.devices.get(which), new MidiManager.OnDeviceOpenedListener() {
                @Override
                public final void onDeviceOpened(MidiDevice midiDevice) {
                    if (midiDevice != null) {
                        activity.notifyUsbMidiChanged(true);
                        dialog.cancel();
                    } else {
                        activity.showToast("连接失败");
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions from the lookup or the open call are only logged, and the dialog stays
            // open.
            Timber.e(e);
        }

    }

}
