/*
 * Plays MIDI through a FluidSynth synthesizer rather than a device. The synth is built by
 * SynthFactory on first use and then reused. Note, program and controller calls map straight onto
 * it, while raw byte sends only understand three-byte control change messages.
 */
package app.midi;

import cn.taldetia.FluidSynth;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

public final class SynthMidiOutput implements MidiOutput
{
    public final Lazy synthLazy;
    public boolean enabled;

    public SynthMidiOutput()
    {
        // Kotlin's default lazy is synchronized, so the synth is created once even across threads.
        synthLazy = LazyKt.lazy(SynthFactory.instance);
    }

    public final FluidSynth getSynth()
    {
    	return (FluidSynth) synthLazy.getValue();
    }
    
    @Override
    public void noteOn(byte[] bytes)
    {
        Intrinsics.checkNotNullParameter(bytes, "bytes");
    	// Three bytes are channel, note and velocity; two bytes mean channel 0; any other length
    	// is ignored.
    	if (bytes.length == 3)
        {
    		getSynth().noteOn(bytes[0], bytes[1], bytes[2]);
    	}
        else if (bytes.length == 2)
        {
    		getSynth().noteOn(0, bytes[0], bytes[1]);
    	}
    }

    @Override
    public void noteOff(byte[] bytes)
    {
        Intrinsics.checkNotNullParameter(bytes, "bytes");
    	// Same length rules as noteOn; a third byte, if present, is not forwarded.
    	if (bytes.length == 3)
        {
    		getSynth().noteOff(bytes[0], bytes[1]);
    	}
        else if (bytes.length == 2) {
    		getSynth().noteOff(0, bytes[0]);
    	}
    }

    @Override
    public void programChange(int channel, byte program)
    {
    	getSynth().programChange(channel, program);
    }

    @Override
    public void sendShortMessage(byte status, byte data1, byte data2)
    {
    	MidiOutput.super.sendShortMessage(status, data1, data2);
    }

    @Override
    public void controlChange(int channel, byte controller, byte value)
    {
    	getSynth().cc(channel, controller, value);
    }

    @Override
    public void sendToPort(int port, byte[] data)
    {
        Intrinsics.checkNotNullParameter(data, "data");
        if (data.length == 3)
        {
            // For a status of 0xB5, the mask gives 0xB0, which is -80 as a byte, and the channel
            // is 5.
            byte command = (byte)(data[0] & 240);
            int channel = data[0] & 15;
            // Messages other than control change are ignored, and so is the port number.
            if (command == -80)
            {
                controlChange(channel, data[1], data[2]);
            }
            return;
        }
        else
        {
            return;
        }
    }

    @Override
    public void allNotesOff()
    {
        for (int i = 0; i < 16; i++)
        {
            // Controller 123 with value 0 on every channel, as in MidiPortOutput.
            controlChange(i, (byte) 123, (byte) 0);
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
