// Stand-in for mPaaS beehive (not served): local ids for files. A local id is the file path in
// URL-safe Base64, so it maps back to the path with no table (pages serve
// H5ResourceHandlerUtil.localIdToUrl(id, type) from that file).
package com.alipay.mobile.beehive.plugins.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class GeneralUtils {

    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    public static String covertPathToLocalId(String path) {
        return Base64.encodeToString(path.getBytes(StandardCharsets.UTF_8), FLAGS);
    }

    /** Host side: the path a local id stands for, or null if it is not one. */
    public static String localIdToPath(String localId) {
        try {
            return new String(Base64.decode(localId, FLAGS), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
