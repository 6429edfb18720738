/*
 * Runnable that resolves host with InetAddress.getByName on whichever thread runs it and stores
 * the result in address under this instance's lock. Failures print a stack trace and leave address
 * unchanged.
 */
package app.util;

import java.net.InetAddress;

public class HostResolver implements Runnable
{
    public String host;
    public InetAddress address;

    public HostResolver(String hostName)
    {
    	host = hostName;
    }

    @Override
    public void run()
    {
    	InetAddress resolved;
    	try
        {
    		resolved = InetAddress.getByName(host);
            synchronized (this)
            {
                address = resolved;
            }
    	}
    	catch (Exception e)
        {
    		e.printStackTrace();
    	}
    }
}
