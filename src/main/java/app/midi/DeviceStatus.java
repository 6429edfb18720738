/*
 * Empty type whose constructor accepts a platform MIDI device status object.
 */
package app.midi;

import android.media.midi.MidiDeviceStatus;

public final class DeviceStatus
{
	public DeviceStatus(MidiDeviceStatus midiDeviceStatus)
    {
		super();
	}
}
