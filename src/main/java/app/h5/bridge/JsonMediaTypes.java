package app.h5.bridge;

import app.h5.plugin.AudioPlayer;

import l.y;

public final class JsonMediaTypes {

    public static final y JSON_MEDIA_TYPE;
    public static AudioPlayer cachedHandler;

    static {
        // Built once when the class loads and shared by every caller.
        y.a companion = y.g_4;
        JSON_MEDIA_TYPE = y.a.b("application/json; charset=utf-8");
    }
}
