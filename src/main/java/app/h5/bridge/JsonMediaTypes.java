/*
 * Holds two shared statics: a UTF-8 JSON media type and an assignable current player.
 */
package app.h5.bridge;

import app.h5.plugin.AudioPlayer;

import okhttp3.MediaType;

public final class JsonMediaTypes {

    public static final MediaType JSON_MEDIA_TYPE;
    public static AudioPlayer currentPlayer;

    static {
        JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    }
}
