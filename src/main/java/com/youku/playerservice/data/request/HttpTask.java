/*
 * Performs one HTTP request for the UPS client and reports the outcome in a ConnectStat instead of
 * throwing. It applies the connect and read timeouts in milliseconds, as HttpURLConnection takes
 * them, and adds the cookie and user agent headers only when present. The body is read as UTF-8
 * text whether the status is 200 or not, and the connection is disconnected at the end on every
 * path.
 */
package com.youku.playerservice.data.request;

import com.youku.upsplayer.IHttpTask;
import com.youku.upsplayer.data.ConnectStat;
import com.youku.upsplayer.request.NetworkParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The HTTP transport of the UPS client: one GET with the request's timeouts, cookie and user agent.
 */
public class HttpTask implements IHttpTask {
    @Override
    public ConnectStat getData(String url, NetworkParameter parameter) {
        ConnectStat stat = new ConnectStat();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(parameter.connect_timeout);
            connection.setReadTimeout(parameter.read_timeout);
            if (parameter.cookie != null) {
                connection.setRequestProperty("Cookie", parameter.cookie);
            }
            if (parameter.userAgent != null) {
                connection.setRequestProperty("User-Agent", parameter.userAgent);
            }
            // getResponseCode sends the request. Only 200 counts as success, so a status such as
            // 204 is recorded as a failure too.
            stat.response_code = connection.getResponseCode();
            stat.connect_success = stat.response_code == HttpURLConnection.HTTP_OK;
            // An error status can still yield a body from the error stream. That stream may be
            // null, in which case rawUpsData is left unset.
            InputStream in = stat.connect_success ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // read returns -1 at end of stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
                stat.rawUpsData = body.toString("UTF-8");
            }
            if (!stat.connect_success) {
                stat.errMsg = connection.getResponseMessage();
            }
        } catch (IOException e) {
            // Any I/O failure, including a timeout, is recorded with the exception text.
            // response_code keeps whatever was read before the failure.
            stat.connect_success = false;
            stat.errMsg = e.toString();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return stat;
    }
}
