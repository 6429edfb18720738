// Stand-in for mPaaS Nebula H5 container (not served): local-id URLs. A local id (see beehive
// GeneralUtils.covertPathToLocalId) becomes "https://resource/<localId>.<type>"; pages serve such
// URLs from the file the id stands for, so they never reach the network.
package com.alipay.mobile.nebula.resourcehandler;

public class H5ResourceHandlerUtil {

    private static final String PREFIX = "https://resource/";

    public static String localIdToUrl(String localId, String type) {
        return PREFIX + localId + "." + type;
    }

    /** Host side: the local id in such a URL, or null if it is not one. */
    public static String urlToLocalId(String url) {
        if (url == null || !url.startsWith(PREFIX)) {
            return null;
        }
        String rest = url.substring(PREFIX.length());
        int dot = rest.lastIndexOf('.');
        return dot > 0 ? rest.substring(0, dot) : rest;
    }
}
