// Stand-in for the mPaaS traffic monitor (not served): counts nothing, gives the connection's stream.
package com.alipay.mobile.monitor.traffic;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public final class AOPHelper {
    public static InputStream getInputStream(HttpURLConnection connection) throws IOException {
        return connection.getInputStream();
    }
}
