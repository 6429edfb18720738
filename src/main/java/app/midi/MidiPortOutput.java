/*
 * Sends MIDI bytes to a connected device's input port. Note, program and controller calls are
 * packed into status and data bytes. They pass through the default send path with port number 0
 * from getId and reach sendToPort, which looks the port up in MidiDeviceManager's input ports.
 */
package app.midi;

import android.media.midi.MidiInputPort;
import android.os.Build;

import java.io.IOException;
import java.util.Iterator;

import app.midi2.MidiDeviceManager;

import kotlin.jvm.internal.Intrinsics;

import timber.log.Timber;

public final class MidiPortOutput implements MidiChannelSender
{

	@Override
	public void noteOn(byte[] bytes)
    {
    	Intrinsics.checkNotNullParameter(bytes, "bytes");
        NoteHelper.sendNote(this, true, bytes);
        return;
    }

	@Override
	public void noteOff(byte[] bytes)
    {
    	Intrinsics.checkNotNullParameter(bytes, "bytes");
        NoteHelper.sendNote(this, false, bytes);
        return;
    }

	@Override
	public void programChange(int channel, byte program)
    {
    	// The int 0xffffffc0 narrows to 0xC0, so channel 2 becomes status 0xC2.
    	sendTwoByte((byte)((byte)channel | 0xffffffc0), program);
    }
    
    public void sendTwoByte(byte status, byte data1)
    {
        MidiChannelSender.super.sendTwoByte(status, data1);
    }

	@Override
	public void sendShortMessage(byte status, byte data1, byte data2)
    {
        MidiChannelSender.super.sendShortMessage(status, data1, data2);
    }

	@Override
	public void controlChange(int channel, byte controller, byte value)
    {
        // Status 0xB0 ORed with the channel, the same way as for program change.
        sendShortMessage((byte)((byte)channel | 0xffffffb0), controller, value);
    }

	@Override
	public void sendToPort(int portNumber, byte data[])
    {
        Intrinsics.checkNotNullParameter(data, "data");
        // The android.media.midi API needs Android 6.0 (API 23); older systems only log a debug
        // message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
        	try
            {
                Iterator it = MidiDeviceManager.INSTANCE.getInputPorts().iterator();
                MidiInputPort port;
                // Linear search for the first port whose number matches; if none matches, port
                // ends as null and nothing is sent.
                do
                {
                	if (!it.hasNext())
                	{
                		port = null;
                		break;
                	}
                	port = (MidiInputPort) it.next();
                }
                while (port.getPortNumber() != portNumber);
        		if (port != null)
                {
        			port.send(data, 0, data.length);
        		}
        	}
        	catch (IOException e)
            {
        		// A failed write is logged rather than thrown to the caller.
        		Timber.e(e);
        	}
        	return;
        }
    	Timber.d("不支持MIDI", new Object[0]);
    }
    
    @Override
    public void allNotesOff()
    {
    	for (byte channel = 0; channel < 16; channel++)
        {
    		// Controller 123 is the All Notes Off message, sent with value 0 on all 16 channels.
    		controlChange(channel, (byte)123, (byte)0);
    	}
    }
    
    @Override
    public int getId()
    {
        return 0;
    }
    
    @Override
    public void send(byte[] data)
    {
        Intrinsics.checkNotNullParameter(data, "data");
    	MidiChannelSender.super.send(data);
    }
}
