package app.h5.bridge;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Iterator;

import k.x.c.j_2;
import l.f0;
import l.h0;
import l.y;

import okio.BufferedSource;

/**
 * Passes an HTTP response to the page as {status, data, headers}; an IOException becomes error -1
 * carrying the exception message.
 */
public final class JsonResponseCallback implements l.g_2 {

    public final H5BridgeContext bridgeContext;

    public JsonResponseCallback(H5BridgeContext bridgeContext) {
        this.bridgeContext = bridgeContext;
    }

    @Override public void a(
        l.f_2 call,
        IOException e
    ) {
        j_2.e(call, "call");
        j_2.e(e, "e");
        // bridgeContext must be non-null for this callback.
        final H5BridgeContext bc = bridgeContext;
        bc.sendError(
            -1,
            e.getMessage()
        );
    }

    @Override public void b(
        l.f_2 call,
        f0 response
    ) throws IOException {
        j_2.e(call, "call");
        j_2.e(response, "response");
        H5BridgeContext bc = bridgeContext;
        String rawJson = null;
        h0 body = response.g_4;
        if (body != null) {
            // src goes to g.b.a.b.z in finally whether or not reading failed, along with the
            // failure if there was one.
            BufferedSource src = body.d();
            Throwable failure = null;
            try {
                y contentType = body.c();
                Charset charset;
                // Falls back to k.c0.a.a when there is no content type or no charset parameter, or
                // when Charset.forName rejects the name.
                if (contentType != null) {
                    charset = k.c0.a.a;
                    try {
                        if (contentType.d != null) {
                            charset = Charset.forName(contentType.d);
                        }
                    } catch (IllegalArgumentException ignored) {
                    }
                    if (charset == null) {
                        charset = k.c0.a.a;
                    }
                } else {
                    charset = k.c0.a.a;
                }
                rawJson = src.readString(
                    l.k0.b.x(
                        src,
                        charset
                    )
                );
            } catch (Throwable t) {
                failure = t;
                throw t;
            } finally {
                g.b.a.b.z(src, failure);
            }
        }
        try {
            JSONObject result = new JSONObject();
            result.put("status", response.d);
            // Text fastjson cannot parse as an object throws here and becomes error -1 with the
            // raw text. The HTTP status and headers are then not sent.
            result.put("data", JSON.parseObject(rawJson));
            JSONObject headers = new JSONObject();
            Iterator<k.i_2<String, String>> iterator = response.f.iterator();
            k.i_2<String, String> nullable;
            while (iterator.hasNext()) {
                nullable = iterator.next();
                // JSONObject keeps one value per key, so a header name that repeats keeps only its
                // last value.
                headers.put(nullable.a, nullable.b);
            }
            result.put("headers", headers);
            bc.sendBridgeResult(result);
        }
        catch (Exception ex) {
            bridgeContext.sendError(
                -1,
                "JSON parse error: " + rawJson
            );
        }
    }
}
