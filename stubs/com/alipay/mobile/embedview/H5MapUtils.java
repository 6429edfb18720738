// Stand-in for the Nebula map embed view (not served): colours given as "#RRGGBB" or "#RRGGBBAA",
// and images of the page's package, read here from a file path or file:// url (null when it can't be
// read).
package com.alipay.mobile.embedview;

import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.nebula.appcenter.api.H5ContentProvider;

import java.io.FileInputStream;
import java.io.IOException;

public final class H5MapUtils {
    public static int convertRGBAColor(String rgba) {
        return convertRGBAColor2(rgba, "#000000FF");
    }

    public static int convertRGBAColor2(String rgba, String defaultColor) {
        String color = TextUtils.isEmpty(rgba) ? defaultColor : rgba;
        if (color.length() == 9) {
            return Color.parseColor("#" + color.substring(7) + color.substring(1, 7));
        }
        return Color.parseColor(color);
    }

    public static void loadImgFromPkg(H5Page page, String url, H5ContentProvider.ResponseListen listener) {
        String path = url.startsWith("file:") ? Uri.parse(url).getPath() : url;
        try {
            listener.onGetResponse(new WebResourceResponse("image/png", null, new FileInputStream(path)));
        } catch (IOException e) {
            listener.onGetResponse(null);
        }
    }
}
