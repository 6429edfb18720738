package app.midi2;

/**
 * Receives byte data together with an int index chosen by the sender.
 */
public interface MidiReceiver2 {

    void onReceive(int index, byte[] data);

}
