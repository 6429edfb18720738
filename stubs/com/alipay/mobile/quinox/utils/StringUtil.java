// Stand-in for the mPaaS framework's string helpers (not served).
package com.alipay.mobile.quinox.utils;

public final class StringUtil {
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
