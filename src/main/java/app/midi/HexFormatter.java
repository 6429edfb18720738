/*
 * Function object that turns a Number into the two-digit lowercase hex text of its low byte; a
 * shared copy is kept in instance.
 */
package app.midi;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class HexFormatter extends Lambda implements Function1
{
    public static final HexFormatter instance = new HexFormatter();

    public HexFormatter()
    {
        super(1);
    }
    
    @Override
    public Object invoke(Object value)
    {
    	String str = Integer.toHexString(((Number)value).byteValue());
    	// Negative bytes sign-extend, so -112 gives ffffff90, which is cut to 90.
    	if (str.length() > 2)
        {
            str = str.substring(str.length() - 2);
    		return str;
    	}
    	if (str.length() == 1)
        {
    		str = "0" + str;
    	}
    	return str;
    }
}
