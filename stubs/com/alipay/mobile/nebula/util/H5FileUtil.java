// Stand-in for mPaaS Nebula H5 container (not served): file helpers.
package com.alipay.mobile.nebula.util;

import java.io.File;

public class H5FileUtil {

    public static boolean exists(File file) {
        return file != null && file.exists();
    }
}
