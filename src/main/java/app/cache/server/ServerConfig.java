package app.cache.server;

/**
 * The port of the local cache web server. CacheWebServer sets it to the port it was started on,
 * and CacheFiles builds its local URLs with it.
 */
public final class ServerConfig {

    public static int port;
}
