/*
 * check blocks its caller for up to 3 s while a worker thread resolves the host. The verdict is
 * read under the resolver's monitor and sent in a Message targeted at the handler.
 */
package app.util;

import android.os.Handler;
import android.os.Message;

/**
 * Blocking reachability check of a host: resolves it with HostResolver (at most 3 s) and sends the
 * handler a Message whose arg1 is 0 when the host resolved, 1 otherwise.
 * The host named by the caller can be replaced by the system property "network.check.host".
 */
public final class NetworkCheck
{
    public static final String HOST_SETTING = "network.check.host";

    public static void check(String host, Handler handler)
    {
    	HostResolver resolver = new HostResolver(settingOr(host));
    	Thread thread = new Thread(resolver);
    	thread.start();
    	try
        {
    		// After the timeout or an interrupt the worker keeps running, and the verdict is
    		// whatever it has found so far.
    		thread.join(3000);
    	}
    	catch (InterruptedException e)
        {
    		e.printStackTrace();
    	}
    	Message message = Message.obtain(handler);
    	synchronized (resolver)
        {
    		message.arg1 = resolver.address != null ? 0 : 1;
    	}
    	handler.sendMessage(message);
    }

    private static String settingOr(String host)
    {
    	return System.getProperty(HOST_SETTING, host);
    }
}
