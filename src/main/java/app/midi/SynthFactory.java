/*
 * Function object that creates a FluidSynth from the application context and the SoundFont file
 * name TimGM6mb.sf2; SynthMidiOutput calls it lazily.
 */
package app.midi;

import cn.taldetia.FluidSynth;

import app.util.AppContext;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SynthFactory extends Lambda implements Function0
{
    public static final SynthFactory instance = new SynthFactory();

    public SynthFactory()
    {
        super(0);
    }

    @Override
    public Object invoke()
    {
    	return new FluidSynth(AppContext.getContext(), "TimGM6mb.sf2");
    }
}
