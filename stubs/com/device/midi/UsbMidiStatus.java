// Stand-in for the USB-MIDI status holder com.device.midi.UsbMidiStatus (not served): the code only fetches
// the instance.
package com.device.midi;

public class UsbMidiStatus {

    private static final UsbMidiStatus INSTANCE = new UsbMidiStatus();

    public static UsbMidiStatus getInstance() {
        return INSTANCE;
    }
}
