/*
 * Serves cache-directory files over local HTTP. start() binds through NanoHTTPD, then publishes
 * the bound port and this instance in ServerConfig for URL building. serve() takes only GET
 * requests matching CACHE_URI and resolves the captured path under the canonical cache root. Every
 * miss or I/O error gets the same 404.
 */
package app.cache.server;

import app.h5.bridge.CacheFiles;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fi.iki.elonen.NanoHTTPD;

/**
 * Local HTTP server for cached downloads: GET /<10 random chars>/@caches/<rel> answers the file
 * CacheFiles.getCacheDir()/<rel>, the URLs CacheFiles.buildLocalUrl builds. Anything else is 404.
 */
public final class CacheWebServer extends NanoHTTPD {

    private static final Pattern CACHE_URI = Pattern.compile("^/[0-9A-Za-z]{10}/@caches(/.*)$");

    public CacheWebServer(int port) {
        super(port);
    }

    /**
     * Starts listening and records the server and its port in ServerConfig, so the local URLs point here.
     */
    @Override
    public void start(int timeout, boolean daemon) throws IOException {
        super.start(timeout, daemon);
        // Read after binding, so a constructor port of 0 stores the port actually chosen.
        ServerConfig.port = getListeningPort();
        ServerConfig.server = this;
    }

    @Override
    public Response serve(IHTTPSession session) {
        Matcher matcher = CACHE_URI.matcher(session.getUri());
        if (session.getMethod() != Method.GET || !matcher.matches()) {
            return notFound();
        }
        try {
            File root = new File(CacheFiles.getCacheDir()).getCanonicalFile();
            // The canonical form resolves ".." and links, so "/../x" lands outside root and is
            // refused below.
            File file = new File(root, matcher.group(1)).getCanonicalFile();
            // Only files inside the cache dir are served.
            if (!file.getPath().startsWith(root.getPath() + File.separator) || !file.isFile()) {
                return notFound();
            }
            return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.getName()),
                new FileInputStream(file), file.length());
        } catch (IOException e) {
            return notFound();
        }
    }

    private static Response notFound() {
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
    }
}
