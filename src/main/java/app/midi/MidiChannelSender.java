package app.midi;

public interface MidiChannelSender extends MidiOutput
{

	public static final class NoteHelper
    {
		public static void sendNote(MidiChannelSender sender, boolean noteOn, byte[] bytes)
        {
			// Fewer than two bytes sends nothing; with exactly two bytes, channel 0 is used.
			if (bytes.length < 2)
			{
				return;
			}
			byte byte01;
			byte byte1;
			byte byte2;
			if (bytes.length > 2)
			{
				byte01 = bytes[0];
				byte1 = bytes[1];
				byte2 = bytes[2];
			}
			else
			{
				byte01 = 0;
				byte1 = bytes[0];
				byte2 = bytes[1];
			}
			byte byte3;
			if (noteOn)
			{
				byte3 = -112;
			}
			else
			{
				byte3 = -128;
			}
			// Status is 0x90 or 0x80 ORed with the channel, so channel 2 gives 0x92.
			sender.sendShortMessage((byte)(byte01 | byte3), byte1, byte2);
		}
	}
}
