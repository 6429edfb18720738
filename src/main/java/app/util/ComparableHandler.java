/*
 * Handler that passes each message to callback.compareTo as a boxed Boolean, which is true when
 * arg1 is 0; with a null callback, messages are dropped.
 */
package app.util;

import android.os.Handler;
import android.os.Message;

public final class ComparableHandler extends Handler
{
    public final Comparable callback;

    public ComparableHandler(Comparable comparable)
    {
    	callback = comparable;
    }

    @Override
    public void handleMessage(Message message)
    {
    	super.handleMessage(message);
    	if (callback == null)
    	{
    		return;
    	}
    	callback.compareTo(message.arg1 == 0);
    }
}
