package app.midi;

import cn.taldetia.FluidSynth;

import app.util.AppContext;

import k.x.c.l_2;

public final class SynthFactory extends l_2 implements k.x.b.a
{
    public static final SynthFactory instance = new SynthFactory();

    public SynthFactory()
    {
        super(0);
    }

    @Override
    public Object invoke()
    {
    	// Each invoke builds a new synth loading the soundfont file TimGM6mb.sf2.
    	return new FluidSynth(AppContext.getContext(), "TimGM6mb.sf2");
    }
}
