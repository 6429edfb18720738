/*
 * port stays 0 and server null until a CacheWebServer starts; a later start overwrites both.
 */
package app.cache.server;

/**
 * The local cache web server of this process and its port. CacheWebServer sets both when it starts,
 * and CacheFiles builds its local URLs with the port.
 */
public final class ServerConfig {

    public static int port;
    public static CacheWebServer server;
}
