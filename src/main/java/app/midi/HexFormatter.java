package app.midi;

import k.x.c.j_2;
import k.x.c.l_2;

public final class HexFormatter extends l_2 implements k.x.b.l_2
{
    public static final HexFormatter instance = new HexFormatter();

    public HexFormatter()
    {
        super(1);
    }
    
    @Override
    public Object invoke(Object obj)
    {
    	// Negative bytes sign-extend, e.g. -16 gives fffffff0; the last two digits, f0, are kept.
    	String str = Integer.toHexString(((Number)obj).byteValue());
    	if (str.length() > 2)
        {
            str = str.substring(str.length() - 2);
    		j_2.d(str, "(this as java.lang.String).substring(startIndex)");
    		return str;
    	}
    	// Pad single digits: 5 becomes 05.
    	if (str.length() == 1)
        {
    		str = "0" + str;
    	}
    	j_2.d(str, "if (str.length == 1) {\n \u2026        str\n            }");
    	return str;
    }
}
