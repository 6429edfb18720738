/*
 * Single front for MIDI output that chooses between the device port output and the built-in
 * synthesizer on every call. While MidiDeviceManager reports an open device, calls go to
 * portOutput; otherwise they go to synthOutput. Raw sends are logged with port, size and hex bytes
 * before being forwarded. The default sendShortMessage and send paths reach that logging through
 * sendToPort with port 0.
 */
package app.midi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import app.midi2.MidiDeviceManager;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import timber.log.Timber;

public final class MidiRouter implements MidiOutput
{

	public static long lastCallTime;
    public static final MidiRouter instance = new MidiRouter();
	public static SynthMidiOutput synthOutput;
	public static MidiPortOutput portOutput;

	/**
	 * Runs after instance is constructed, since static initializers run in textual order.
	 */
	static
    {
		synthOutput = new SynthMidiOutput();
		portOutput = new MidiPortOutput();
	}
	
	/**
	 * Checked on each call, so output switches as soon as the device opens or closes.
	 */
	public final MidiOutput getOutput()
    {
		if (MidiDeviceManager.INSTANCE.isDeviceOpen())
        {
			return portOutput;
		}
		else
        {
			return synthOutput;
		}
	}
	
	@Override
	public void noteOn(byte[] bytes)
    {
        Intrinsics.checkNotNullParameter(bytes, "bytes");
        getOutput().noteOn(bytes);
        return;

    }
	
	@Override
	public void noteOff(byte[] bytes)
    {
        Intrinsics.checkNotNullParameter(bytes, "bytes");
        getOutput().noteOff(bytes);
        return;
	}
	
	@Override
	public void programChange(int channel, byte program)
    {
        getOutput().programChange(channel, program);
    }

	@Override
	public void sendShortMessage(byte status, byte data1, byte data2)
    {
        MidiOutput.super.sendShortMessage(status, data1, data2);
    }

    @Override
    public void controlChange(int channel, byte controller, byte value)
    {
        getOutput().controlChange(channel, controller, value);
    }

	@Override
	public void sendToPort(int portNumber, byte[] data)
    {
        Intrinsics.checkNotNullParameter(data, "data");

        Object[] args = new Object[3];
        args[0] = portNumber;
        args[1] = data.length;
        Iterable iterable = ArraysKt.toList(data);
        // Bytes become uppercase two-digit hex: 10 gives a, which is padded to 0A; -112 gives
        // ffffff90, which is cut to 90.
        Collection collection = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        Iterator iterator = iterable.iterator();

        String hex;

        while (iterator.hasNext())
        {
            byte b = ((Number)iterator.next()).byteValue();

            hex = Integer.toHexString(b);
            if (hex.length() > 2)
            {
                hex = hex.substring(hex.length() - 2);
            }
            else if (hex.length() == 1)
            {
                hex = "0" + hex;
            }

            collection.add(hex.toUpperCase());
        }
        args[2] = (List)collection;
        // Logs at debug level through Timber before forwarding the unchanged bytes.
        Timber.d("App.send(%d)==size:%d=data:%s", args);
        getOutput().sendToPort(portNumber, data);
    }

	@Override
	public void allNotesOff()
    {
		getOutput().allNotesOff();
	}
	
	public void checkIdle()
    {
        // Returns early within 2000 ms of lastCallTime; past that, it throws only if synthOutput
        // is null.
        if (System.currentTimeMillis() - lastCallTime < 2000L)
        {
            return;
        }
		if (synthOutput == null)
        {
			throw new NullPointerException();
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
    	MidiOutput.super.send(data);
    }
}
