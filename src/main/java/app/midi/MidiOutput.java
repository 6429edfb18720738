/*
 * Output contract for MIDI messages; the default helpers build byte arrays and pass them to
 * sendToPort with the port number from getId.
 */
package app.midi;

public interface MidiOutput
{
    void noteOn(byte[] bytes);
    void noteOff(byte[] bytes);
    void programChange(int channel, byte program);
    default void sendShortMessage(byte status, byte data1, byte data2)
    {
        send(new byte[]{status, data1, data2});
    }
    default void sendTwoByte(byte status, byte data1)
    {
        send(new byte[]{status, data1});
    }
    void controlChange(int channel, byte controller, byte value);
    void sendToPort(int port, byte[] data);
    void allNotesOff();
    int getId();
    default void send(byte[] data)
    {
        sendToPort(getId(), data);
    }
}
