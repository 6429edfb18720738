/*
 * One callback per delivery, passing the sender's device type and raw bytes.
 */
package app.midi2;

/**
 * Receives MIDI data together with the type of the device it came from.
 */
public interface MidiDataListener {

    void onReceive(int deviceType, byte[] data);

}
