/*
 * Adds to MidiOutput a helper that packs note-on and note-off calls into three-byte channel
 * messages sent through sendShortMessage.
 */
package app.midi;

public interface MidiChannelSender extends MidiOutput
{

	public static final class NoteHelper
    {
		public static void sendNote(MidiChannelSender sender, boolean noteOn, byte[] bytes)
        {
			if (bytes.length < 2)
			{
				return;
			}
			byte channel;
			byte note;
			byte velocity;
			if (bytes.length > 2)
			{
				channel = bytes[0];
				note = bytes[1];
				velocity = bytes[2];
			}
			else
			{
				channel = 0;
				note = bytes[0];
				velocity = bytes[1];
			}
			byte status;
			if (noteOn)
			{
				// -112 is 0x90 and -128 is 0x80, so channel 3 with note-on gives status 0x93.
				status = -112;
			}
			else
			{
				status = -128;
			}
			sender.sendShortMessage((byte)(channel | status), note, velocity);
		}
	}
}
